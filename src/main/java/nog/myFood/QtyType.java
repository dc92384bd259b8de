/*
 * Pairs a quantity type id with its display name.
 */
package nog.myFood;

public class QtyType {
	public int TypeID;
	public String Name;
	public QtyType(int typeid,String name){
		TypeID=typeid;
		Name=name;
	}
}
