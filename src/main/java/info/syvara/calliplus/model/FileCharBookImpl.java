/*
 * Builds a character book from an asset text file whose lines are either "#"-prefixed headers
 * (type, rule, author, book name) or five-field CharData records. The constructor creates the rule
 * list, and then getDataFromFile reads the file in one pass. That pass fills the inherited fields,
 * appends records to a fresh CharDataList and counts each kept record toward the most recent rule.
 * Runs of consecutive records for the same character are collapsed to a single variant.
 */
package info.syvara.calliplus.model;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileCharBookImpl extends FileCharBook {

    private static final String AUTHOR_PREFIX = "#author:";

    private static final String BOOKNAME_PREFIX = "#bookname:";
    private static final String RULE_PREFIX = "#rule:";

    private static final String TYPE_PREFIX = "#type:";

    public FileCharBookImpl(Context context, String filename) {
        // The rule list must exist before parsing, since addRule appends to it.
        super.rules = new ArrayList<FileCharBook.Rule>();
        getDataFromFile(context, filename);
        super.filename = filename;

    }

    private Rule addRule(String data) {

        // The rule name is everything after "#rule:". Later records count toward this rule until
        // another rule line appears.
        Rule rule = new Rule(data.substring(RULE_PREFIX.length()));
        rules.add(rule);
        return rule;
    }

    private void assignAuthor(String data) {
        author = data.substring(AUTHOR_PREFIX.length());
    }

    private void assignBookName(String data) {
        bookname = data.substring(BOOKNAME_PREFIX.length());
    }

    private void assignType(String data) {
        type = BOOKTYPE.getBookType(data.substring(TYPE_PREFIX.length()));
    }

    private void getDataFromFile(Context context, String filename) {
        String line;
        CharDataList chars = new CharDataList();
        // Counts, for each character, how many runs of that character have already been seen, so
        // that each new run can pick a different variant.
        HashMap<String, Integer> map = new HashMap<String, Integer>();

        InputStream is;

        try {
            is = context.getAssets().open(filename);

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            line = reader.readLine();

            Rule rule = null;
            while (line != null) {
                if (line.startsWith(TYPE_PREFIX)) {
                    assignType(line);
                } else if (line.startsWith(RULE_PREFIX)) {
                    rule = addRule(line);
                } else if (line.startsWith(AUTHOR_PREFIX)) {
                    assignAuthor(line);
                } else if (line.startsWith(BOOKNAME_PREFIX)) {
                    assignBookName(line);
                }else {
                    // this is char data
                    CharData data = new CharData(line);
                    /* check if there is duclicated char data */
                    String line2 = reader.readLine();

                    // A record on the last line is kept as it is.
                    if (line2 == null) {
                        // no more line, or line2 is null, add data to list
                        chars.getList().add(data);
                        if (rule != null) {
                            rule.incrementNumber();
                        }
                        break;
                    }

                    CharData data2 = new CharData(line2);

                    // Two consecutive records for the same character start a run of variants.
                    if (data2.character == data.character) {
                        Integer dupCount = map.get((data.character + ""));
                        // For the first run of this character, keep its first variant and skip the
                        // rest of the run.
                        if (dupCount == null) {
                            // doesn't exists in duclicated map
                            map.put((data.character + ""), 1);
                            chars.getList().add(data);
                            if (rule != null) {
                                rule.incrementNumber();
                            }

                            // get next different char data
                            do {
                                line = reader.readLine();
                            } while (line != null
                                    && new CharData(line).character == data.character);
                            continue;
                        }

                        // pick the dupCount-th variant; line holds the line after it
                        line = line2;
                        // With dupCount 2 the loop runs twice, leaving line2 on the run's third
                        // record and line on the fourth. The count then rises to 3.
                        int i = 0;
                        while (i < dupCount.intValue()) {
                            line2 = line;
                            line = reader.readLine();
                            ++i;
                        }

                        map.put((data.character + ""), dupCount + 1);
                        data2 = new CharData(line2);
                        chars.getList().add(data2);
                        if (rule != null) {
                            rule.incrementNumber();
                        }

                        // Skips the remaining records of this run so that the next pass starts on
                        // a different line.
                        do {
                            CharData data3 = new CharData(line);
                            if (data2.character == data3.character) {
                                line = reader.readLine();
                            } else {
                                break;
                            }
                        } while (line != null);
                        continue;

                    } else {
                        chars.getList().add(data);
                        if (rule != null) {
                            rule.incrementNumber();
                        }
                        // line2 is processed again rather than skipped, because it may be a header
                        // such as a new rule. A header parses to a CharData with character 0, so
                        // it never matches.
                        line = line2;
                        continue;
                    }
                }
                line = reader.readLine();
            }

            reader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        // An IOException stops reading but still stores whatever records were gathered, so
        // charList is set even when the file cannot be opened.
        chars.setTotal(chars.getList().size());
        charList = chars;
    }

    @Override
    public String getFileName() {
        return filename;
    }

    @Override
    public int getNumberPerRule() {
        // Fixed at 12 for every file book.
        return 12;
    }

    public Rule getRule(int index) {
        return rules.get(index);
    }

    public List<Rule> getRuleList() {
        return rules;
    }

}
