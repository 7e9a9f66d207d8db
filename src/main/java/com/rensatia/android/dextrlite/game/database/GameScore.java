package com.rensatia.android.dextrlite.game.database;

/**
 * An abstraction class to represent a game score.
 */

public class GameScore {

    /** User's earned speed medal. */
    private String speedMedal;

    /** User's earned accuracy medal. */
    private String accuracyMedal;

    /** User's total points earned in the current level. */
    private int totalPoints;

    /** User's points earned in the current level. */
    private int points;

    /** The current game level. */
    private int level;

    /** User's earned time medal. */
    private String timeMedal;

    /** User's earned bonus medal. */
    private String bonusMedal;

    /** User's extra points. */
    private int extraPoints;

    /** The game id. */
    private long gameId;

    /** Creates a new {@code GameScore} instance. */
    public GameScore() {
        super();
    }

    /**
     * Set the game level of the current game session.
     * @param level the game level.
     */
    public void setLevel(final int level) {
        this.level = level;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GameScore gemeScore = (GameScore) o;

        // equals and hashCode use the same nine fields, gameId through bonusMedal. Adding a field
        // to one without the other breaks hash-based collections.
        if (gameId != gemeScore.gameId) return false;
        if (points != gemeScore.points) return false;
        if (totalPoints != gemeScore.totalPoints) return false;
        if (level != gemeScore.level) return false;
        if (extraPoints != gemeScore.extraPoints) return false;
        // Two null medals count as equal; a null and a non-null medal do not.
        if (timeMedal != null ? !timeMedal.equals(gemeScore.timeMedal) : gemeScore.timeMedal != null)
            return false;
        if (speedMedal != null ? !speedMedal.equals(gemeScore.speedMedal) : gemeScore.speedMedal != null)
            return false;
        if (accuracyMedal != null ? !accuracyMedal.equals(gemeScore.accuracyMedal) : gemeScore.accuracyMedal != null)
            return false;
        return bonusMedal != null ? bonusMedal.equals(gemeScore.bonusMedal) : gemeScore.bonusMedal == null;

    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves. Example: gameId
        // 0x1_00000002 gives 1 ^ 2 = 3.
        int result = (int) (gameId ^ (gameId >>> 32));
        result = 31 * result + (timeMedal != null ? timeMedal.hashCode() : 0);
        result = 31 * result + points;
        result = 31 * result + totalPoints;
        result = 31 * result + level;
        result = 31 * result + (speedMedal != null ? speedMedal.hashCode() : 0);
        result = 31 * result + (accuracyMedal != null ? accuracyMedal.hashCode() : 0);
        result = 31 * result + (bonusMedal != null ? bonusMedal.hashCode() : 0);
        result = 31 * result + extraPoints;
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // The time medal is printed under the label listview_medal, and extraPoints is not
        // printed.
        return "GameScore{" +
                ", gameId=" + gameId +
                ", listview_medal='" + timeMedal + '\'' +
                ", points=" + points +
                ", totalPoints=" + totalPoints +
                ", level=" + level +
                ", speedMedal='" + speedMedal + '\'' +
                ", accuracyMedal='" + accuracyMedal + '\'' +
                ", bonusMedal='" + bonusMedal + '\'' +
                '}';
    }
}
