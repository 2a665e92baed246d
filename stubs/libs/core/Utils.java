// Stand-in for the AppLog (Rangers analytics SDK) utilities (not served here), under the package
// analytics/TrackerFactory.java imports them from; it calls only Text.isEmpty.
package core;

public class Utils {

    public static class Text {

        public static boolean isEmpty(String text) {
            return text == null || text.length() == 0;
        }
    }
}
