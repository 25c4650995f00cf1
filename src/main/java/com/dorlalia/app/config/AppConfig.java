/*
 * Gathers app-wide static settings: a page size, a version string, a mutable list of login
 * permission names, two arrays of motivational quotes, and the backend base URL. The URL comes
 * from getBaseUrl, which reads the bundled backend.properties resource once and caches the value.
 * When no value is configured, it falls back to a production or staging host chosen through
 * EnvironmentUtil. All fields are public static and non-final, so any caller can overwrite them at
 * runtime.
 */
package com.dorlalia.app.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import com.dorlalia.app.util2.EnvironmentUtil;

public class AppConfig {
    /**
     * Default page size of 20 items; nothing here enforces a positive value.
     */
    public static int pageSize = 20;
    public static String version = "0";

    /**
     * Backed by an ArrayList copy rather than the fixed-size Arrays.asList view, so callers can
     * add or remove permission names.
     */
    public static List<String> loginPermissions = new ArrayList<>(Arrays.asList("email", "public_profile"));

    /** The backend setting of the build (backend.properties), without a trailing slash. */
    private static String backendUrl;

    /**
     * The build's backend setting where it is given; otherwise the host follows
     * EnvironmentUtil.isProduction() at call time. No host has a trailing slash.
     */
    public static String getBaseUrl() {
        // Loading runs only on the first call. getProperty below returns a non-null default, so
        // backendUrl is never null afterwards, even when the file is missing or unreadable.
        if (backendUrl == null) {
            Properties setting = new Properties();
            try (InputStream in = AppConfig.class.getResourceAsStream("/backend.properties")) {
                // getResourceAsStream returns null when backend.properties is not packaged; the
                // empty Properties then yields the default below.
                if (in != null) {
                    setting.load(in);
                }
            } catch (IOException ignored) {
            }
            // An empty string is cached when base_url is absent, which sends every later call to
            // the environment check below.
            backendUrl = setting.getProperty("base_url", "");
        }
        // A configured value wins on every call, and isProduction is not consulted at all in that
        // case.
        if (!backendUrl.isEmpty()) {
            return backendUrl;
        }
        // Evaluated on each call, not cached, so a change in the environment flag between calls
        // switches the returned host.
        return EnvironmentUtil.isProduction()
                ? "https://api.fitservice.example"
                : "https://secondary-staging.cms.fitservice.example";
    }

    /**
     * Both quote arrays hold 24 entries, with each Vietnamese entry at the same index as its
     * English counterpart, so one index can select a matching pair.
     */
    public static String[] vietnameseQuotes = {
            "Đừng chỉ mong ước, hãy nỗ lực giành lấy.",
            "Những lúc bạn muốn từ bỏ, hãy nhớ lại vì sao bạn bắt đầu.",
            "Đừng coi sức khỏe chỉ là một mục tiêu, hãy coi nó là cách sống.",
            "Bài luyện tập tệ nhất là bài chỉ diễn ra trong trí tưởng tượng của bạn.",
            "Theo đuổi Fitness không phải là để tốt hơn người khác, mà là để tốt hơn chính mình.",
            "Hãy nỗ lực vì một cơ thể khỏe mạnh, đó là mái nhà cả đời của bạn.",
            "Luyện tập ngay hôm nay và trong tương lai bạn sẽ biết ơn vì điều đó.",
            "Bạn chỉ có thể thất bại hoàn toàn nếu bạn chọn cách từ bỏ.",
            "Cuộc sống như một buổi luyện tập. Nó càng khó, bạn càng trở nên mạnh mẽ.",
            "Một năm nữa nhìn lại, bạn sẽ ước gì mình đã bắt đầu từ hôm nay.",
            "Bạn sẽ thấy tập luyện là phần thưởng cho cơ thể, không phải hình phạt.",
            "Dù bạn nghĩ rằng mình có thể làm được hay không, bạn cũng đúng.",
            "Tiến bộ chậm chạp, còn hơn dậm chân tại chỗ.",
            "Hãy đầu tư vào mái tóc của bạn, đó là chiếc vương miện mà bạn sẽ không bao giờ gỡ xuống!",
            "Chăm sóc da mặt tại spa cũng giống như việc tập thể dục cho làn da.",
            "Hãy chăm sóc cơ thể bạn. Đó là nơi duy nhất bạn phải sống.",
            "Cuộc sống không hoàn hảo, nhưng bộ móng của bạn thì có thể.",
            "Cái đẹp bắt đầu vào khoảng khắc bạn quyết định là chính mình.",
            "Hành động dũng cảm nhất chính là luôn nghĩ cho bản thân mình như một điều hiển nhiên.",
            "Làm gì đó ngày hôm nay mà tương lai của bạn sẽ biết ơn điều đó.",
            "Thời điểm để thư giãn là khi bạn không có thời gian dành cho nó.",
            "Nếu bạn cảm thấy mỏi mệt, hãy học cách nghỉ ngơi, chứ đừng bỏ cuộc.",
            "Hãy làm một điều gì đó thư giãn trước khi đưa ra một quyết định quan trọng trong cuộc sống.",
            "Dành thời gian mỗi ngày để thư giãn và làm mới là điều cần thiết để sống tốt.",
    };
    public static String[] englishQuotes = {
            "Don't wish for it. Work for it!",
            "When you feel like quitting, think about why you started.",
            "Fit is not a destination. It is a lifestyle.",
            "The only bad workout is the one that didn't happen.",
            "Fitness is not about being better than someone else. It's about being better than who you used to be.",
            "Take care of your body. It's the only place you have to live.",
            "Do something today that your future self will thank you for.",
            "You can only fail if you quit.",
            "Life is like exercise. The harder it is, the stronger you become.",
            "A year from now, you are going to wish you had started today.",
            "Working out is a reward, not a punishment.",
            "Whether you think you can or you can't, you're right.",
            "Slow progress is better than no progress.",
            "Invest in your hair, it is the crown you never take off!",
            "Facials are workouts for your skin.",
            "Take care of your body. It's the only place you have to live in.",
            "Life is not perfect, but your nails can be.",
            "Beauty begins the moment you decide to be yourself.",
            "The most courageous act is still to think for yourself. Aloud.",
            "Do something today that your future self will thank you for.",
            "The time to relax is when you don't have time for it.",
            "If you get tired, learn to rest, not to quit.",
            "It’s a good idea always to do something relaxing before making an important decision in your life.",
            "Taking time out each day to relax and renew is essential to living well.",
    };
}
