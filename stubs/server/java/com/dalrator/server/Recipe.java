/*
 * STAND-IN (part of the backend stand-in, see BackendServer): a shared recipe, held in memory by
 * RecipeService.
 */
package com.dalrator.server;

import java.util.Date;

/**
 * A plain data holder with a getter and a setter for each field and no checks of its own;
 * RecipeService fills it in and stores it.
 */
public class Recipe {
	private Long id;
	private String userId;
	private String emailAddress;
	private String name;
	private String userName;
	private int cat;
	private Date createdDate;
	private Date modifiedDate;
	private String desc;
	private int downloadCount;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getEmailAddress() { return emailAddress; }
	public void setEmailAddress(String emailAddress) { this.emailAddress = emailAddress; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public int getCat() { return cat; }
	public void setCat(int cat) { this.cat = cat; }
	public Date getCreatedDate() { return createdDate; }
	public void setCreatedDate(Date createdDate) { this.createdDate = createdDate; }
	public Date getModifiedDate() { return modifiedDate; }
	public void setModifiedDate(Date modifiedDate) { this.modifiedDate = modifiedDate; }
	public String getDesc() { return desc; }
	public void setDesc(String desc) { this.desc = desc; }
	public int getDownloadCount() { return downloadCount; }
	public void setDownloadCount(int downloadCount) { this.downloadCount = downloadCount; }
}
