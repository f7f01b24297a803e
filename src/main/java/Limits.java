/**
 * Holds the last index of GameEngine.levelTable, fixed when this interface initialises.
 */
public interface Limits {
   int lastIndex = GameEngine.levelTable.length - 1;
}
