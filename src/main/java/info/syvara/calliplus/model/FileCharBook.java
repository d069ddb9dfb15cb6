/*
 * Extends CharBook with a source file name, a book type and a list of Rule groups, each counting
 * how many characters fall under it. Subclasses supply the file name and the per-rule number, and
 * override the rule getters, which return null here.
 */
package info.syvara.calliplus.model;

import java.util.List;

public abstract class FileCharBook extends CharBook {
    protected String filename;

    protected BOOKTYPE type = BOOKTYPE.NONE;

    protected List<Rule> rules;

    public enum BOOKTYPE {
        NONE("none"), RULE("rule"), USER("user");

        public String name;

        BOOKTYPE(String name) {
            this.name = name;
        }

        /**
         * Matches on the lowercase name string, so an unknown or null name yields NONE.
         */
        public static BOOKTYPE getBookType(String name) {
            for (BOOKTYPE t : BOOKTYPE.values()) {
                if (t.name.equals(name)) {
                    return t;
                }
            }
            return NONE;
        }
    }

    public static class Rule {

        private String name;
        private int charNumbers;

        public Rule(String name) {
            this.name = name;
            this.charNumbers = 0;
        }

        public int getCharNumbers() {
            return charNumbers;
        }

        public String getName() {
            return this.name;
        }

        /**
         * FileCharBookImpl calls this once for each character record it keeps while this rule is
         * current.
         */
        public void incrementNumber() {
            charNumbers++;
        }

        public void setCharNumbers(int num) {
            charNumbers = num;
        }
    }

    public abstract String getFileName();

    public List<Rule> getRuleList() {
        return null;
    }

    public String[] getRules() {
        return null;
    }

    public BOOKTYPE getType() {
        return type;
    }

    public abstract int getNumberPerRule();
}
