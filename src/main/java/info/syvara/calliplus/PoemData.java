/*
 * Holds one poem's name, author, dynasty and text, with a type worked out from its genre text.
 */
package info.syvara.calliplus;

/**
 * One poem row of the Poems table; its genre text picks the type.
 */
public class PoemData {

    public enum PoemType {
        FIVE_ANCIENT("五言古詩"), SEVEN_ANCIENT("七言古詩"), FIVE_YUEFU("五言樂府"),
        SEVEN_YUEFU("七言樂府"), FIVE_LUSHI("五言律詩"), SEVEN_LUSHI("七言律詩"),
        FIVE_JUEJU("五言絕句"), SEVEN_JUEJU("七言絕句"), OTHER("其他");

        public String description;

        PoemType(String description) {
            this.description = description;
        }

        /**
         * A genre that no type describes falls into OTHER.
         */
        public static PoemType getPoemType(String genre) {
            // Matching is exact against each description in declaration order, e.g. 七言絕句 gives
            // SEVEN_JUEJU. A null genre also ends in OTHER, since equals(null) is false.
            for (PoemType type : values()) {
                if (type.description.equals(genre)) {
                    return type;
                }
            }
            return OTHER;
        }
    }

    public String name;
    public String author;
    public String dynasty;
    public PoemType type;
    public String content;

    public PoemData(String name, String author, String dynasty, String genre, String content) {
        this.name = name;
        this.author = author;
        this.dynasty = dynasty;
        this.type = PoemType.getPoemType(genre);
        this.content = content;
    }
}
