/*
 * Fetches character samples and related text from network services and from the local database.
 * getCharList turns a character into a CNS code through DatabaseHelper, posts a search to the CNS
 * 11643 site and scrapes each result cell into a CharDataList page. getCharListLocally answers the
 * same request from the database. The DatabaseHelper used for the code lookup is a static field
 * set by the constructor, so a DataFetcher must be constructed before getCharList can find any
 * code. checkIfChina and getExplainTextFromWiki call public JSON services directly.
 */
package info.syvara.calliplus.network;

import android.util.Log;

import info.syvara.calliplus.MainActivity;
import info.syvara.calliplus.db.DatabaseHelper;
import info.syvara.calliplus.model.CharData;
import info.syvara.calliplus.model.CharDataList;
import info.syvara.calliplus.utils.MyPreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

public class DataFetcher {

    private static final String BASE_URL = "http://www.cns11643.gov.tw/AIDB/";
    private static final String QUERY_URL = "http://www.cns11643.gov.tw/AIDB/fm_results.do";
    private static DatabaseHelper sDBHelper;

    public DataFetcher() {
        sDBHelper = DatabaseHelper.getInstance();
    }

    /**
     * Returns true when the IP lookup reports country code "CN", and also when the request or the
     * JSON parsing fails. Only a null body or another country gives false.
     */
    public static boolean checkIfChina() {
        String url = "https://ip-api.com/json";
        try {
            String body = Jsoup.connect(url).ignoreContentType(true)
                    .execute().body();
            JSONObject jObject;

            if (body != null) {
                String countryCode = "";
                try {
                    jObject = new JSONObject(body);
                    countryCode = jObject.optString("countryCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return true;
                }

                if ("CN".equals(countryCode)) {
                    return true;
                }
            } else {
                return false;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return true;
        }

        return false;
    }

    private String getCNSCode(char c) {
        if (sDBHelper == null) {
            return null;
        }

        // OR-ing in 0x10000 and dropping the leading digit yields exactly four uppercase hex
        // digits: 'A' (0x41) gives "10041", and then "0041".
        String codeHexString = Integer.toHexString(c | 0x10000)
                .substring(1).toUpperCase();
        Log.v("TAG", "hex:" + codeHexString);
        String code = sDBHelper.convertUTF8ToCNS(codeHexString);
        Log.v("TAG", "code" + code);
        if (code == null) {
            return null;
        } else {
            String formatedCode;
            // A code starting with '0' keeps its second character and everything from index 3, so
            // "02-1234" becomes "21234". Other codes just lose their dashes.
            if (code.charAt(0) == '0') {
                formatedCode = code.charAt(1) + code.substring(3);
            } else {
                formatedCode = code.replaceAll("-", "");
            }
            Log.v("TAG", "formatedCode" + formatedCode);
            return formatedCode;
        }
    }

    /**
     * Reads the whole response body with line breaks dropped. A non-200 status or an IOException
     * gives an empty or partial string rather than null.
     */
    private String getJSON(String url) {
        StringBuilder builder = new StringBuilder();
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url)
                    .openConnection();

            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = con.getInputStream();
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                }
            } else {
                Log.e(MainActivity.class.toString(), "Failedet JSON object");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return builder.toString();
    }

    public String getCharLargeImageUrl(String url) {
        if (url == null) {
            return null;
        }

        try {
            Document doc = Jsoup.connect(url).get();
            String suffix = "png";

            // Picks links whose href ends in "png". attr returns the first such link's href, or an
            // empty string when none match.
            Elements names = doc.select("a[href$=" + suffix + "]");

            if (names == null) {
                return null;
            } else {
                return names.attr("href");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public CharDataList getCharList(char c, int page) {
        String code = getCNSCode(c);
        if (code == null) {
            return null;
        }

        String authorSearchParameters = MyPreferenceManager.getInstance()
                .getFilteredAuthorString();
        // A missing author filter is sent as an empty parameter.
        if (authorSearchParameters == null
                || authorSearchParameters.equals("")) {
            authorSearchParameters = "";
        }

        try {

            Document doc = Jsoup.connect(QUERY_URL).data("cns", code)
                    .data("font", "").data("author", authorSearchParameters)
                    .data("cnscode", "1455f").data("pageNo", page + "")
                    .userAgent("Mozilla").post();

            // Result cells, author cells and page-count spans are matched by position: the i-th
            // author cell describes the i-th result cell.
            Elements names = doc.select("td[width=100]");
            Elements authors = doc.select("td[bgcolor=#F2EAC4]");
            Elements tags = doc.select("span[class=con]");

            if (names == null || names.size() == 0) {
                return null;
            }

            CharDataList list = new CharDataList(c);

            // The first three con spans hold the total results, total pages and current page. With
            // fewer than three spans, these values stay 0.
            if (tags != null && tags.size() > 2) {
                list.setTotal(Integer.parseInt(tags.get(0).text()));
                list.setTotalPage(Integer.parseInt(tags.get(1).text()));
                list.setCurrentPage(Integer.parseInt(tags.get(2).text()));
            }

            for (int i = 0; i < names.size(); ++i) {
                CharData data = new CharData();
                data.character = c;

                Node urlNode = names.get(i).select("a").first();
                if (urlNode != null) {
                    data.url = BASE_URL + urlNode.attr("href");
                }

                // Cells without an image are skipped, so the list can be shorter than the number
                // of cells.
                Node content = names.get(i).select("img").first();
                if (content != null) {
                    // The thumbnail is requested at size 120, and the large URL is derived from it
                    // the same way CharData derives a missing one.
                    data.smallImageUrl = content.attr("src").replaceAll(
                            "size=80", "size=120");

                    data.largeImageUrl = data.smallImageUrl.substring(0,
                            data.smallImageUrl.lastIndexOf("png") + 3);
                    data.largeImageUrl = data.largeImageUrl.replaceFirst(
                            "png=", "file=");
                    if (i < authors.size()) {
                        data.description = authors.get(i).text();
                    }
                    data.type = CharData.TYPE_IMAGE;
                    list.getList().add(data);

                    Log.v("CharData", data.toString());
                }
            }

            return list;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Offline lookup is one page holding every database match, or null when nothing matches.
     */
    public CharDataList getCharListLocally(char character) {
        List<CharData> list = DatabaseHelper.getInstance()
                .searchSanxiByCharacter(character);
        if (list.isEmpty()) {
            return null;
        }
        CharDataList charDataList = new CharDataList(character);
        charDataList.getList().addAll(list);
        charDataList.setCurrentPage(1);
        charDataList.setTotalPage(1);
        charDataList.setTotal(list.size());

        return charDataList;
    }

    public String getExplainTextFromWiki(String title) {
        // Asks the Chinese Wikipedia API for the plain-text intro of the page in the Taiwan
        // variant. The title is appended as given.
        String strUrl = "https://zh.wikipedia.org/w/api.php?format=json&action=query&prop=extracts&exvariant=zh-tw&exintro=&explaintext=&titles="
                + title;

        String json = getJSON(strUrl);
        String word = "";
        JSONObject jObject;
        try {
            jObject = new JSONObject(json).getJSONObject("query")
                    .getJSONObject("pages");
            // Pages are keyed by page id, so the first key is taken. Any failure, such as an empty
            // response or a missing extract, leaves the empty string.
            JSONObject data = jObject.getJSONObject(jObject.keys().next());
            word = data.getString("extract");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return word;
    }
}
