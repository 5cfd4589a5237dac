/*
 * Keeps win, loss, point and match counters for each difficulty and stores them as one record
 * named gamestats through RecordStorage. Each array has three slots, which describeStats labels
 * Easy, Medium and Hard for 0 to 2. save and load wrap serialize and deserialize, which share one
 * byte order. Both swallow any failure, so a missing or unreadable record leaves the counters as
 * they were.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class GameStats {
    /**
     * Each counter is a single byte, written and read with writeByte and readByte, so it holds
     * values from -128 to 127.
     */
    public byte[] totalWins = {0, 0, 0};
    public byte[] totalLosses = {0, 0, 0};
    public byte[] pointsWon = {0, 0, 0};
    public byte[] pointsLost = {0, 0, 0};
    public byte[] matchesWon = {0, 0, 0};
    public byte[] matchesLost = {0, 0, 0};

    public final void save() {
        try {
            RecordStorage.saveRecord(serialize(), "gamestats");
        } catch (Exception exception) {
        }
    }

    public final void load() {
        try {
            if (RecordStorage.exists("gamestats")) {
                deserialize(RecordStorage.loadRecord("gamestats"));
                return;
            }
        } catch (Exception exception) {
        }
    }

    private byte[] serialize() {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(output);

            // Writes eighteen bytes grouped by difficulty, all six counters for slot 0, then slot
            // 1, then slot 2; deserialize reads them in the same order.
            for (int i = 0; i < 3; i++) {
                stream.writeByte(totalWins[i]);
                stream.writeByte(totalLosses[i]);
                stream.writeByte(pointsWon[i]);
                stream.writeByte(pointsLost[i]);
                stream.writeByte(matchesWon[i]);
                stream.writeByte(matchesLost[i]);
            }

            return output.toByteArray();
        } catch (Exception exception) {
            return null;
        }
    }

    private void deserialize(byte[] record) {
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(record));

        // A short record stops at the first missing byte, and the later counters keep their
        // previous values.
        try {
            for (int i = 0; i < 3; i++) {
                totalWins[i] = stream.readByte();
                totalLosses[i] = stream.readByte();
                pointsWon[i] = stream.readByte();
                pointsLost[i] = stream.readByte();
                matchesWon[i] = stream.readByte();
                matchesLost[i] = stream.readByte();
            }
        } catch (Exception exception) {
        }
    }

    public final String describeStats(int aDifficulty) {
        String[] names = {"Easy", "Medium", "Hard"};
        // aDifficulty must be 0, 1 or 2, since it indexes names and every counter array.
        String output = "Game Statistics\n" + names[aDifficulty] + " Difficulty\n\n";
        output += "Total Wins: " + totalWins[aDifficulty] + "\n";
        output += "Total Losses: " + totalLosses[aDifficulty] + "\n";
        output += "Total Points Won: " + pointsWon[aDifficulty] + "\n";
        output += "Total Points Lost: " + pointsLost[aDifficulty] + "\n\n";
        output += "Total Matches Won: " + matchesWon[aDifficulty] + "\n";
        output += "Total Matches Lost: " + matchesLost[aDifficulty] + "\n";
        return output;
    }
}
