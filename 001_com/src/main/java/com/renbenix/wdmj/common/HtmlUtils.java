/*
 * Reads the content attribute of named meta tags from an HTML page, using Jsoup to parse the
 * markup. getMetaFromHtmlByName is the lookup: it walks the parsed meta elements and returns the
 * content of the first one whose name matches, or an empty string. main runs that lookup on a
 * built-in page for the fullway:token and fullway:keywords tags and prints both results. getHtml
 * extracts the token from the same page by splitting the serialized meta tags as text instead of
 * walking the DOM. No state is shared, and each call parses its own input from scratch.
 */
package com.renbenix.wdmj.common;

import java.util.Iterator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Holds only static methods and no fields, so calls need no instance and nothing carries over from
 * one call to the next.
 */
public class HtmlUtils {
    /**
     * Matching is exact and case-sensitive on the name attribute, and only the first matching meta
     * tag counts, so on a page with two tags of the same name the later one is never read. A null
     * name matches nothing, because equals(null) is false, and the method gives the empty result.
     */
    public static String getMetaFromHtmlByName(String html, String name) {
        try {
            // Jsoup.parse accepts fragments and malformed markup and builds a full document around
            // them, so select finds meta tags anywhere in the input, not just inside head. A null
            // html makes Jsoup throw, and the catch below turns that into the empty result.
            Iterator<Element> iterator = Jsoup.parse(html).select("meta").iterator();
            // Elements come in document order, so the loop stops at the earliest match. On a page
            // with no meta tags it ends at once and falls through to the empty result.
            while (iterator.hasNext()) {
                Element element = iterator.next();
                // Jsoup's attr returns an empty string rather than null when the attribute is
                // absent. Tags without a name, such as the charset and http-equiv ones, therefore
                // fail the equals test for any non-empty name and are skipped.
                if (element.attr("name")!=null && element.attr("name").equals(name)) {
                    // Returns the attribute value with entities decoded by Jsoup. A matching tag
                    // that has no content attribute returns an empty string, which looks the same
                    // to the caller as no match at all.
                    return element.attr("content");
                }
            }
        } catch (Exception e) {
            // Any parse or lookup error is only printed to standard error. The method then falls
            // through to the empty result rather than throwing, so callers never see an exception
            // from it.
            e.printStackTrace();
        }

        // A missing tag, a tag with empty or absent content, and a failure all give this same
        // empty string, so callers cannot tell them apart.
        return "";
    }


    /**
     * Manual check of the lookup. Both calls parse the same sample page, first for the token tag
     * and then for the keywords tag, and print whatever content is found, or a blank line if
     * nothing matches.
     */
    public static void main(String args[]) {

        // Of the seven meta tags in this page, only the viewport tag and the two fullway tags have
        // a name attribute. The other four fail the equals test because their name comes back
        // empty. The viewport tag is reached first but does not match, so the loop continues to
        // the fullway tags.
        System.out.println(HtmlUtils.getMetaFromHtmlByName("\n" +
                "<!DOCTYPE html>\n" +
                "<html lang=\"zh-cn\"><head>\n" +
                "<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">\n" +
                "    <meta charset=\"UTF-8\">\n" +
                "    <meta http-equiv=\"pragma\" content=\"no-cache\">\n" +
                "    <meta http-equiv=\"Cache-Control\" content=\"no-store, must-revalidate\">\n" +
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=0\">\n" +
                "    <meta name=\"fullway:keywords\" content=\"KEYWORDS_PLACEHOLDER\">\n" +
                "    <meta name=\"fullway:token\" content=\"TOKEN_PLACEHOLDER\">\n" +
                "    <title>健康云</title>\n" +
                "    <link rel=\"stylesheet\" type=\"text/css\" href=\"/business-facade-demo/css/app.css\">\n" +
                "</head>\n" +
                "<body class=\"\">\n" +
                "    <div class=\"app-box H5FullscreenPage-wrap\">\n" +
                "        <div class=\"page-00\" style=\"height: 80%\">\n" +
                "            <div class=\"change\">\n" +
                "                <a href=\"http://www.healthcloud.example/healthcloud2/doctor-index.html\"><span>去下载医生端 &gt;&gt;</span></a>\n" +
                "            </div>\n" +
                "            <div style=\"padding-top: 100px;\" class=\"logo\"><img src=\"/business-facade-demo/imgs/a38623f41453171512147.png\"></div>\n" +
                "            <div style=\"padding-top: 60px; padding-bottom: 10%;\" class=\"title\">健康云</div>\n" +
                "            <div style=\"padding-top: 10px;\" onclick=\"isOpenUrl(this)\" url=\"http://www.healthcloud.example/download/patient-healthcloud_03.apk\" class=\"android\"><img src=\"/business-facade-demo/imgs/btn-android.png\"></div>\n" +
                "            <div style=\"padding-top: 10px;\" onclick=\"isOpenUrl(this)\" url=\"https://itunes.apple.com/cn/app/sample-app/id0000000000?mt=8\" class=\"iphone\"><img src=\"/business-facade-demo/imgs/btn-iphone.png\"></div>\n" +
                "        </div>\n" +
                "        <div class=\"page-01\">\n" +
                "            <div style=\"padding-top: 80px;\" class=\"title01\">亲情健康</div>\n" +
                "            <div class=\"content01\">时刻关注家人健康<br>是我们应尽的责任</div>\n" +
                "            <div style=\"padding-top: 6%;\" class=\"icon01\"><img style=\"width: 400px;\" src=\"/business-facade-demo/imgs/aa_01.png\"></div>\n" +
                "        </div>\n" +
                "        <div class=\"page-02\">\n" +
                "            <div style=\"padding-top: 80px;\" class=\"title02\">有医可寻</div>\n" +
                "            <div class=\"content02\">签约你的家庭医生<br>提供医疗全程服务</div>\n" +
                "            <div style=\"padding-top: 6%;\" class=\"icon01\"><img style=\"width: 400px;\" src=\"/business-facade-demo/imgs/aa_02.png\"></div>\n" +
                "        </div>\n" +
                "        <div class=\"page-03\">\n" +
                "            <div style=\"padding-top: 80px;\" class=\"title03\">慢病管理</div>\n" +
                "            <div class=\"content03\">你的慢病管理梦想<br>家庭医生与你同行</div>\n" +
                "            <div style=\"padding-top: 6%;\" class=\"icon01\"><img style=\"width: 400px;\" src=\"/business-facade-demo/imgs/aa_03.png\"></div>\n" +
                "        </div>\n" +
                "        <div class=\"page-04\">\n" +
                "            <div style=\"padding-top: 80px;\" class=\"title02\">电子病历</div>\n" +
                "            <div class=\"content02\">你的电子健康档案<br>随时随地轻松查阅</div>\n" +
                "            <div style=\"padding-top: 6%;\" class=\"icon01\"><img style=\"width: 400px;\" src=\"/business-facade-demo/imgs/aa_04.png\"></div>\n" +
                "        </div>\n" +
                "        <div class=\"page-05\">\n" +
                "            <div style=\"padding-top: 80px;\" class=\"title05\">全程健康  全程服务</div>\n" +
                "            <div class=\"content05\">现在开始下载</div>\n" +
                "            <div style=\"padding-top: 10px;\" onclick=\"isOpenUrl(this)\" url=\"http://www.healthcloud.example/download/patient-healthcloud_03.apk\" class=\"android\"><img src=\"/business-facade-demo/imgs/btn-android.png\"></div>\n" +
                "            <div style=\"padding-top: 10px;\" onclick=\"isOpenUrl(this)\" url=\"https://itunes.apple.com/cn/app/sample-app/id0000000000?mt=8\" class=\"iphone\"><img src=\"/business-facade-demo/imgs/btn-iphone.png\"></div>\n" +
                "            <div class=\"qrcode\"><img src=\"/business-facade-demo/imgs/qrcode.jpg\"></div>\n" +
                "            <div class=\"qrcode-msg\">扫描关注微信公众微信号</div>\n" +
                "    </div>\n" +
                "</div>\n" +
                "<script src=\"/business-facade-demo/js/zepto.js\"></script>\n" +
                "<script src=\"/business-facade-demo/js/app.js\"></script>\n" +
                "\n" +
                "\n" +
                "</body></html>", "fullway:token"));
        // The second call parses the whole page again rather than reusing the first result,
        // because the lookup keeps no parsed document between calls. Its argument is the same
        // page, so it exercises the same loop and stops one tag earlier, at the keywords tag.
        System.out.println(HtmlUtils.getMetaFromHtmlByName("\n" +
                "<!DOCTYPE html>\n" +
                "<html lang=\"zh-cn\"><head>\n" +
                "<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">\n" +
                "    <meta charset=\"UTF-8\">\n" +
                "    <meta http-equiv=\"pragma\" content=\"no-cache\">\n" +
                "    <meta http-equiv=\"Cache-Control\" content=\"no-store, must-revalidate\">\n" +
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=0\">\n" +
                "    <meta name=\"fullway:keywords\" content=\"KEYWORDS_PLACEHOLDER\">\n" +
                "    <meta name=\"fullway:token\" content=\"TOKEN_PLACEHOLDER\">\n" +
                "    <title>健康云</title>\n" +
                "    <link rel=\"stylesheet\" type=\"text/css\" href=\"/business-facade-demo/css/app.css\">\n" +
                "</head>\n" +
                "<body class=\"\">\n" +
                "    <div class=\"app-box H5FullscreenPage-wrap\">\n" +
                "        <div class=\"page-00\" style=\"height: 80%\">\n" +
                "            <div class=\"change\">\n" +
                "                <a href=\"http://www.healthcloud.example/healthcloud2/doctor-index.html\"><span>去下载医生端 &gt;&gt;</span></a>\n" +
                "            </div>\n" +
                "            <div style=\"padding-top: 100px;\" class=\"logo\"><img src=\"/business-facade-demo/imgs/a38623f41453171512147.png\"></div>\n" +
                "            <div style=\"padding-top: 60px; padding-bottom: 10%;\" class=\"title\">健康云</div>\n" +
                "            <div style=\"padding-top: 10px;\" onclick=\"isOpenUrl(this)\" url=\"http://www.healthcloud.example/download/patient-healthcloud_03.apk\" class=\"android\"><img src=\"/business-facade-demo/imgs/btn-android.png\"></div>\n" +
                "            <div style=\"padding-top: 10px;\" onclick=\"isOpenUrl(this)\" url=\"https://itunes.apple.com/cn/app/sample-app/id0000000000?mt=8\" class=\"iphone\"><img src=\"/business-facade-demo/imgs/btn-iphone.png\"></div>\n" +
                "        </div>\n" +
                "        <div class=\"page-01\">\n" +
                "            <div style=\"padding-top: 80px;\" class=\"title01\">亲情健康</div>\n" +
                "            <div class=\"content01\">时刻关注家人健康<br>是我们应尽的责任</div>\n" +
                "            <div style=\"padding-top: 6%;\" class=\"icon01\"><img style=\"width: 400px;\" src=\"/business-facade-demo/imgs/aa_01.png\"></div>\n" +
                "        </div>\n" +
                "        <div class=\"page-02\">\n" +
                "            <div style=\"padding-top: 80px;\" class=\"title02\">有医可寻</div>\n" +
                "            <div class=\"content02\">签约你的家庭医生<br>提供医疗全程服务</div>\n" +
                "            <div style=\"padding-top: 6%;\" class=\"icon01\"><img style=\"width: 400px;\" src=\"/business-facade-demo/imgs/aa_02.png\"></div>\n" +
                "        </div>\n" +
                "        <div class=\"page-03\">\n" +
                "            <div style=\"padding-top: 80px;\" class=\"title03\">慢病管理</div>\n" +
                "            <div class=\"content03\">你的慢病管理梦想<br>家庭医生与你同行</div>\n" +
                "            <div style=\"padding-top: 6%;\" class=\"icon01\"><img style=\"width: 400px;\" src=\"/business-facade-demo/imgs/aa_03.png\"></div>\n" +
                "        </div>\n" +
                "        <div class=\"page-04\">\n" +
                "            <div style=\"padding-top: 80px;\" class=\"title02\">电子病历</div>\n" +
                "            <div class=\"content02\">你的电子健康档案<br>随时随地轻松查阅</div>\n" +
                "            <div style=\"padding-top: 6%;\" class=\"icon01\"><img style=\"width: 400px;\" src=\"/business-facade-demo/imgs/aa_04.png\"></div>\n" +
                "        </div>\n" +
                "        <div class=\"page-05\">\n" +
                "            <div style=\"padding-top: 80px;\" class=\"title05\">全程健康  全程服务</div>\n" +
                "            <div class=\"content05\">现在开始下载</div>\n" +
                "            <div style=\"padding-top: 10px;\" onclick=\"isOpenUrl(this)\" url=\"http://www.healthcloud.example/download/patient-healthcloud_03.apk\" class=\"android\"><img src=\"/business-facade-demo/imgs/btn-android.png\"></div>\n" +
                "            <div style=\"padding-top: 10px;\" onclick=\"isOpenUrl(this)\" url=\"https://itunes.apple.com/cn/app/sample-app/id0000000000?mt=8\" class=\"iphone\"><img src=\"/business-facade-demo/imgs/btn-iphone.png\"></div>\n" +
                "            <div class=\"qrcode\"><img src=\"/business-facade-demo/imgs/qrcode.jpg\"></div>\n" +
                "            <div class=\"qrcode-msg\">扫描关注微信公众微信号</div>\n" +
                "    </div>\n" +
                "</div>\n" +
                "<script src=\"/business-facade-demo/js/zepto.js\"></script>\n" +
                "<script src=\"/business-facade-demo/js/app.js\"></script>\n" +
                "\n" +
                "\n" +
                "</body></html>", "fullway:keywords"));
    }

    /**
     * Extracts the token by text processing instead of the DOM. It serializes all meta elements,
     * cuts the text at each occurrence of meta, and strips the attribute syntax from the piece
     * that names fullway:token. The value is printed, not returned, so callers get nothing back.
     */
    public static void getHtml() {
        try {
            // Elements.toString joins each tag's outer HTML with newlines, so splitting on meta
            // gives one leading piece before the first tag and then one piece per tag holding its
            // attributes. For the token tag, serialized as <meta name="fullway:token"
            // content="X">, the piece is name="fullway:token" content="X"> with a leading space.
            // Nothing follows the > because that tag is the last meta on this page, while earlier
            // pieces end with a newline and <.
            String[] metaStrs = Jsoup.parse("\n" +
                    "<!DOCTYPE html>\n" +
                    "<html lang=\"zh-cn\"><head>\n" +
                    "<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">\n" +
                    "    <meta charset=\"UTF-8\">\n" +
                    "    <meta http-equiv=\"pragma\" content=\"no-cache\">\n" +
                    "    <meta http-equiv=\"Cache-Control\" content=\"no-store, must-revalidate\">\n" +
                    "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=0\">\n" +
                    "    <meta name=\"fullway:keywords\" content=\"KEYWORDS_PLACEHOLDER\">\n" +
                    "    <meta name=\"fullway:token\" content=\"TOKEN_PLACEHOLDER\">\n" +
                    "    <title>健康云</title>\n" +
                    "    <link rel=\"stylesheet\" type=\"text/css\" href=\"/business-facade-demo/css/app.css\">\n" +
                    "</head>\n" +
                    "<body class=\"\">\n" +
                    "    <div class=\"app-box H5FullscreenPage-wrap\">\n" +
                    "        <div class=\"page-00\" style=\"height: 80%\">\n" +
                    "            <div class=\"change\">\n" +
                    "                <a href=\"http://www.healthcloud.example/healthcloud2/doctor-index.html\"><span>去下载医生端 &gt;&gt;</span></a>\n" +
                    "            </div>\n" +
                    "            <div style=\"padding-top: 100px;\" class=\"logo\"><img src=\"/business-facade-demo/imgs/a38623f41453171512147.png\"></div>\n" +
                    "            <div style=\"padding-top: 60px; padding-bottom: 10%;\" class=\"title\">健康云</div>\n" +
                    "            <div style=\"padding-top: 10px;\" onclick=\"isOpenUrl(this)\" url=\"http://www.healthcloud.example/download/patient-healthcloud_03.apk\" class=\"android\"><img src=\"/business-facade-demo/imgs/btn-android.png\"></div>\n" +
                    "            <div style=\"padding-top: 10px;\" onclick=\"isOpenUrl(this)\" url=\"https://itunes.apple.com/cn/app/sample-app/id0000000000?mt=8\" class=\"iphone\"><img src=\"/business-facade-demo/imgs/btn-iphone.png\"></div>\n" +
                    "        </div>\n" +
                    "        <div class=\"page-01\">\n" +
                    "            <div style=\"padding-top: 80px;\" class=\"title01\">亲情健康</div>\n" +
                    "            <div class=\"content01\">时刻关注家人健康<br>是我们应尽的责任</div>\n" +
                    "            <div style=\"padding-top: 6%;\" class=\"icon01\"><img style=\"width: 400px;\" src=\"/business-facade-demo/imgs/aa_01.png\"></div>\n" +
                    "        </div>\n" +
                    "        <div class=\"page-02\">\n" +
                    "            <div style=\"padding-top: 80px;\" class=\"title02\">有医可寻</div>\n" +
                    "            <div class=\"content02\">签约你的家庭医生<br>提供医疗全程服务</div>\n" +
                    "            <div style=\"padding-top: 6%;\" class=\"icon01\"><img style=\"width: 400px;\" src=\"/business-facade-demo/imgs/aa_02.png\"></div>\n" +
                    "        </div>\n" +
                    "        <div class=\"page-03\">\n" +
                    "            <div style=\"padding-top: 80px;\" class=\"title03\">慢病管理</div>\n" +
                    "            <div class=\"content03\">你的慢病管理梦想<br>家庭医生与你同行</div>\n" +
                    "            <div style=\"padding-top: 6%;\" class=\"icon01\"><img style=\"width: 400px;\" src=\"/business-facade-demo/imgs/aa_03.png\"></div>\n" +
                    "        </div>\n" +
                    "        <div class=\"page-04\">\n" +
                    "            <div style=\"padding-top: 80px;\" class=\"title02\">电子病历</div>\n" +
                    "            <div class=\"content02\">你的电子健康档案<br>随时随地轻松查阅</div>\n" +
                    "            <div style=\"padding-top: 6%;\" class=\"icon01\"><img style=\"width: 400px;\" src=\"/business-facade-demo/imgs/aa_04.png\"></div>\n" +
                    "        </div>\n" +
                    "        <div class=\"page-05\">\n" +
                    "            <div style=\"padding-top: 80px;\" class=\"title05\">全程健康  全程服务</div>\n" +
                    "            <div class=\"content05\">现在开始下载</div>\n" +
                    "            <div style=\"padding-top: 10px;\" onclick=\"isOpenUrl(this)\" url=\"http://www.healthcloud.example/download/patient-healthcloud_03.apk\" class=\"android\"><img src=\"/business-facade-demo/imgs/btn-android.png\"></div>\n" +
                    "            <div style=\"padding-top: 10px;\" onclick=\"isOpenUrl(this)\" url=\"https://itunes.apple.com/cn/app/sample-app/id0000000000?mt=8\" class=\"iphone\"><img src=\"/business-facade-demo/imgs/btn-iphone.png\"></div>\n" +
                    "            <div class=\"qrcode\"><img src=\"/business-facade-demo/imgs/qrcode.jpg\"></div>\n" +
                    "            <div class=\"qrcode-msg\">扫描关注微信公众微信号</div>\n" +
                    "    </div>\n" +
                    "</div>\n" +
                    "<script src=\"/business-facade-demo/js/zepto.js\"></script>\n" +
                    "<script src=\"/business-facade-demo/js/app.js\"></script>\n" +
                    "\n" +
                    "\n" +
                    "</body></html>").select("meta").toString().split("meta");
            // Each piece is tested on its own. An attribute value containing the text meta would
            // be cut across two pieces and would no longer yield a whole value.
            for (String metaStr: metaStrs) {
                // The test depends on the serialized tag spelling the attribute exactly as
                // name="fullway:token" with double quotes. Different quoting or spacing around the
                // equals sign would make the piece be skipped.
                if (metaStr.contains("name=\"fullway:token\"")) {
                    // Trace for the token piece: removing the name attribute leaves two spaces and
                    // then content="X">, which the next steps reduce to X.
                    String result1 = metaStr.replace("name=\"fullway:token\"", "");
                    // Removes the content prefix and its opening quote, leaving the value followed
                    // by the closing quote and bracket.
                    String result2 = result1.replace("content=\"", "");
                    // replace removes every occurrence, so a quote followed by > inside the value
                    // itself would also be dropped, not just the tag's closing pair.
                    String result3 = result2.replace("\">", "");
                    // Strips the two leading spaces left where the name attribute and the content
                    // prefix stood. Because the token tag is last, no trailing newline or <
                    // remains to keep.
                    String result4 = result3.trim();
                    // Prints one line per piece that names the token tag, so on this page, with a
                    // single token tag, exactly one line.
                    System.out.println("Exception:"+result4);
                }
            }

        } catch (Exception e) {
            // Any failure during parsing or splitting is printed with its message, and nothing is
            // rethrown to the caller.
            System.out.println("Exception:" + e);
        }
    }

}
