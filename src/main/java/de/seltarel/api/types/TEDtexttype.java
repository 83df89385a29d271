/*
 * Parses strings of the form letter:thousandths into an immutable pair of type and score.
 */
package de.seltarel.api.types;

public class TEDtexttype
{

    public static TEDtexttype parse(String str)
    {
        TYPE type;
        // Only the prefixes U, M and H are accepted; any other prefix throws
        // IllegalArgumentException.
        switch (str.split(":")[0])
        {
            case "U":
                type = TYPE.UNKNOWN;
                break;
            case "M":
                type = TYPE.MACHINEWRITTEN;
                break;
            case "H":
                type = TYPE.HANDWRITTEN;
                break;
            default:
                throw new IllegalArgumentException("no suitable input string: " + str);
        }

        // For example "H:850" gives 0.85 and "M:NaN" gives Double.NaN; input with no colon throws
        // ArrayIndexOutOfBoundsException, and a non-integer throws NumberFormatException.
        double score = str.split(":")[1].equals("NaN") ? Double.NaN : Integer.parseInt(str.split(":")[1]) / 1000.0;

        return new TEDtexttype(type, score);
    }

    public final TYPE type;
    public final double score;

    public TEDtexttype(TYPE type, double score)
    {
        this.type = type;
        this.score = score;
    }

    public enum TYPE
    {
        UNKNOWN,
        HANDWRITTEN,
        MACHINEWRITTEN;
    }

    @Override
    public String toString()
    {
        // Prints the score with three decimals, e.g. Score = 0.850.
        return String.format("Texttype: %s (Score = %5.3f)", type, score);
    }

}
