/*
 * Sugar ORM table of unit names that stores three word forms for each unit. Two static helpers
 * build text of the form "quantity unit" by choosing the form that matches the quantity. One reads
 * the quantity, unit and all three forms from one cursor row. The other takes the quantity and
 * unit id and looks up the Measure row by id.
 */
package ru.cynetro.tvfood.database;

import android.database.Cursor;

import com.orm.SugarRecord;

public class Measure extends SugarRecord {
    /**
     * Forms used for counts ending in 1, in 2 to 4, and in 0, 5 to 9 or 11 to 19.
     */
    private String ending1;
    private String ending4;
    private String ending5;


    public String getEnding1() {
        return ending1;
    }

    public String getEnding4() {
        return ending4;
    }

    public String getEnding5() {
        return ending5;
    }

    // Picks the plural form of the unit by quantity; measures 10 and 11 are shown without a quantity.
    public static String getMeasureEnding(Cursor c) {
        // The cursor must already be on a row that has QUANTITY, MEASURE and all three ENDING
        // columns.
        int mq = c.getInt(c.getColumnIndex("QUANTITY"));
        long m = c.getLong(c.getColumnIndex("MEASURE"));

        String ending;

        // A zero quantity gives an empty string, except for units 10 and 11.
        if (mq == 0 && m != 10 && m != 11) ending = "";
        else if (m == 10 || m == 11) {
            ending = c.getString(c.getColumnIndex("ENDING1"));
        } else {
            // Taking the value mod 100 lets teens be caught first. For example, 112 becomes 12,
            // which falls in 11..19 and gives ENDING5, while 21 stays 21 and falls through to its
            // last digit 1 for ENDING1.
            mq = mq % 100;
            if (mq >= 11 && mq <= 19) {
                ending = c.getString(c.getColumnIndex("ENDING5"));
            } else {
                // Last digit: 1 gives ENDING1, and 2 to 4 give ENDING4, so 3 gives ENDING4.
                // Negative counts give a negative digit and land in default.
                int i = mq % 10;
                switch (i) {
                    case (1): {
                        ending = c.getString(c.getColumnIndex("ENDING1"));
                        break;
                    }
                    case (2):
                    case (3):
                    case (4): {
                        ending = c.getString(c.getColumnIndex("ENDING4"));
                        break;
                    }
                    default: {
                        ending = c.getString(c.getColumnIndex("ENDING5"));
                        break;
                    }
                }
            }

            // mq was reduced above, so the original quantity is read from the cursor again for the
            // prefix. For 21 this yields "21 " followed by ENDING1.
            ending = c.getInt(c.getColumnIndex("QUANTITY")) + " " + ending;
        }
        return ending;
    }

    /**
     * Follows the same rules as the cursor version. Here m is the Measure row id passed to
     * findById, and each branch makes its own database lookup.
     */
    public static String getMeasureEnding(int mq, int m) {
        String ending;

        if (mq == 0 && m != 10 && m != 11) ending = "";
        else if (m == 10 || m == 11) {
            ending = findById(Measure.class, m).getEnding1();
        } else {
            // A separate variable i is reduced so that mq keeps the full quantity for the text
            // built below.
            int i = mq % 100;
            if (i >= 11 && i <= 19) {
                ending = findById(Measure.class, m).getEnding5();
            } else {
                i = i % 10;
                switch (i) {
                    case (1): {
                        ending = findById(Measure.class, m).getEnding1();
                        break;
                    }
                    case (2):
                    case (3):
                    case (4): {
                        ending = findById(Measure.class, m).getEnding4();
                        break;
                    }
                    default: {
                        ending = findById(Measure.class, m).getEnding5();
                        break;
                    }
                }
            }

            ending = mq + " " + ending;
        }
        return ending;
    }


}
