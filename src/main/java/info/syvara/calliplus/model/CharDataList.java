/*
 * Holds one page of CharData results for a single character, with the total count, page count and
 * current page set by whoever fills it. The list is created empty and getList returns it live, so
 * callers add to it directly.
 */
package info.syvara.calliplus.model;

import java.util.ArrayList;
import java.util.List;

public class CharDataList {

    public char character;
    int currentPage;
    List<CharData> dataList;
    int total;
    int totalPage;
    String url;

    public CharDataList() {
        dataList = new ArrayList<CharData>();
    }

    public CharDataList(char c) {
        this();
        character = c;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public List<CharData> getList() {
        return dataList;
    }

    public int getTotal() {
        return total;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setCurrentPage(int i) {
        currentPage = i;
    }

    public void setTotal(int i) {
        total = i;
    }

    public void setTotalPage(int i) {
        totalPage = i;
    }

    /**
     * Builds the character followed by each entry's text form, each prefixed by "::".
     */
    public String toString() {
        String key = character + "";
        for (CharData data : dataList) {
           key += "::" + data.toString();
        }

        return key;
    }
}
