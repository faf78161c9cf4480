package unnamed;

public final class Role {
	public String name;
	public int stageNumber;
	public int rowCount;
	public int timeLimit;
	public int bonus;
	public int[] rowWidths;
	public int[][] grid;
	public int[] spawnPoints;
	public boolean[] blocked;
	public int[] exits;
	public int[] triggers;
}
