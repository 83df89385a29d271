package com.belmezo.misc.param;

import com.belmezo.misc.exception.InvalidParameterException;
import com.belmezo.misc.exception.InvalidTypeException;

import java.io.Serializable;

/**
 * Diese Klasse erlaubt es, dem Menüpunkt Separatoren hinzuzufügen,
 * damit Parameter gruppiert bzw. getrennt dargestellt werden können.
 */
public class Separator extends Param implements Serializable
{
    private static final long serialVersionUID = -4741886226374762703L;

    /**
     * Konstruktor von Separator.
     *
     * @param Name Name des Separators
     * @param Group Gruppe des Separators
     * @param Rights Recht des Separators
     */
    public Separator(String Name, String Group, int Rights)
    {
        super(Name, Group, Rights, true);
    }


    /**
     * Vergleicht die übergebenen, zerlegten Parameterattribute ("csv"), füllt das Objekt
     * aus und setzt die Attribute, falls es sich um ein Separatorobjekt handelt
     * (Das erste Element "csv[0]" muß "SEPARATOR" sein.), um so die
     * Größen- und Typprüfungen in Param.fromCSV zu bestehen.
     *
     * @param csv zerlegte Parameterattribute
     * @param pos von dort an werden die Attribute untersucht
     *
     * @return true, falls es sich um ein Separatorobjekt handelt, sonst false
     *
     * @throws com.belmezo.misc.exception.InvalidParameterException bei ungültigen Attributen
     */
    public synchronized boolean fromCSV(String[] csv, int pos)
            throws InvalidParameterException, InvalidTypeException
    {
        // Needs a non-empty csv with a non-null first element. The marker is always read at index
        // 0, whatever pos is.
        boolean isSeparator = csv[0].equals("SEPARATOR");

        if (isSeparator) {
            // The array is changed in place. The marker becomes "PARAM" so that the parent parser
            // accepts the line, and it is restored afterwards, also if super.fromCSV throws.
            csv[0] = "PARAM";
            try {
                super.fromCSV(csv, pos);
            } finally {
                csv[0] = "SEPARATOR";
            }
        }

        return isSeparator;
    }


    /**
     * Setzt die Daten eines Separators in eine CSV-Zeile um.
     * Die Ausgabe ist die Ausgabe wie in 'Param.toCSV(String prefix, int chunksize)',
     * allerdings mit Kennzeichnungstokenkette "SEPARATOR".
     *
     * @param prefix    Prefix
     * @param chunksize Mindestanzahl auszugebender Zeichen (größere Werte, die wegen
     *                  höherer tatsächlicher Länge nötig werden, werden nicht beschnitten, ausgefüllt
     *                  wird bei chunksize<0 rechtsbündig, ansonsten linksbündig)
     *
     * @return CSV-Zeile
     */
    public synchronized String toCSV(String prefix, int chunksize)
    {
        // Only output that starts with exactly "PARAM    ;" is relabelled. "SEPARATOR" has the
        // same nine characters, so column widths stay aligned. Any other output is returned
        // unchanged.
        return ("" + super.toCSV(prefix, chunksize).replaceAll("^PARAM    ;", "SEPARATOR;"));
    }


    /**
     * Setzt die Daten eines Separators in eine CSV-Zeile um, und hängt diese an das
     * übergebene StringBuilder an.
     * Die Ausgabe ist die Ausgabe wie in 'Param.toCSV(String prefix, int chunksize)',
     * allerdings mit Kennzeichnungstokenkette "SEPARATOR".
     *
     * @param sb             StringBuilder, an den die CSV-Zeile angehängt wird
     * @param fulltypestring Mit zugehörigem Tablenamen übergebener fully qualified type.
     * @param chunksize      Mindestanzahl auszugebender Zeichen (größere Werte, die wegen
     *                       höherer tatsächlicher Länge nötig werden, werden nicht beschnitten, ausgefüllt
     *                       wird bei chunksize<0 rechtsbündig, ansonsten linksbündig)
     *
     * @return sb CSV-Zeile
     */
    public synchronized StringBuilder toCSV(StringBuilder sb, String fulltypestring, int chunksize)
    {
        StringBuilder tmp = new StringBuilder();
        // The parent writes into a fresh builder, so only its own output is inspected and the
        // existing content of sb is left untouched.
        tmp = super.toCSV(tmp, fulltypestring, chunksize);

        // The marker is replaced only at position 0, never inside a value.
        if (tmp.indexOf("PARAM    ;") == 0)
            tmp.replace(0, ("PARAM    ;").length(), "SEPARATOR;");

        sb.append(tmp.toString());

        return sb;
    }
}
