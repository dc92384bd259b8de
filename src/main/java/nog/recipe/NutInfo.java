/*
 * Plain holder for four integer nutrition values; the public fields stay mutable after
 * construction.
 */
package nog.recipe;

public class NutInfo {

	public int Calories;
	public int Fat;
	public int Protein;
	public int Carbs;

	public NutInfo(int cal, int fat, int pro, int carbs) {
		this.Calories = cal;
		this.Fat = fat;
		this.Protein = pro;
		this.Carbs = carbs;
	}

}
