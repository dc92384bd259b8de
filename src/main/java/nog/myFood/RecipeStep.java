/*
 * Holds one recipe step's id and its instruction text.
 */
package nog.myFood;

public class RecipeStep {
	public long StepID;
	public String Instructions;
	public RecipeStep(long stepid,String inst){
		StepID=stepid;
		Instructions=inst;
	}
}
