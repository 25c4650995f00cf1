// Stands in for the app's backend (the real one can't be had): the stand-in server's catalogue of brands, studios,
// courses and sessions, with the users' favourite studios and the reviews of sessions and their likes.
package com.dorlalia.backend;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.ToIntBiFunction;
import java.util.function.ToIntFunction;

/**
 * What a fresh backend holds for the studio area: brands and their studios (media, amenities,
 * place, monthly booking quota), the courses each studio gives, their sessions from a week before
 * to a week after the day the server starts (in the studios' time zone, with capacity), the
 * reviews earlier members left on past sessions, and, per user, favourite studios and liked
 * reviews. Ratings are computed from the approved reviews. Reached as {@code state.studioState}.
 *
 * <p>The booking area plugs in through {@link #reservedCount}, {@link #bookedThisMonth} and
 * {@link #stateOf}; by default nothing is booked.
 */
public final class StudioState {
    /** The studios' time zone: session times are set there, and days without a client offset are read there. */
    public static final ZoneId ZONE = ZoneId.of("Asia/Ho_Chi_Minh");
    /** Days of sessions before and after the start day. */
    public static final int DAYS_AROUND = 7;

    /** A chain of studios. */
    public static final class Brand {
        public final String id;
        public final String code;
        public final String name;
        public final String address;
        public final String description;
        public final int quotaPerMonth;

        Brand(String id, String code, String name, String address, String description, int quotaPerMonth) {
            this.id = id;
            this.code = code;
            this.name = name;
            this.address = address;
            this.description = description;
            this.quotaPerMonth = quotaPerMonth;
        }
    }

    /** A place where sessions are held. Categories come from its courses. */
    public static final class Studio {
        public final String id;
        public final Brand brand;
        public final String name;
        public final int serviceTypeId;
        public final BackendState.Ref district;
        public final String address;
        public final double latitude;
        public final double longitude;
        public final String phone;
        public String status = "published";
        /** How its members check in, given to their bookings: "qr" or "code". */
        public String checkInMethod = "qr";
        public final List<BackendState.Ref> amenities = new ArrayList<>();
        public final List<Course> courses = new ArrayList<>();
        /** Gallery image paths, served at {@code baseUrl + path}. */
        public final List<String> gallery = new ArrayList<>();
        public final Map<String, String> description = new LinkedHashMap<>();
        public final Map<String, String> navigationTip = new LinkedHashMap<>();
        public final Map<String, String> rule = new LinkedHashMap<>();
        public final Map<String, List<String>> proTips = new LinkedHashMap<>();
        public final Map<String, List<String>> requirements = new LinkedHashMap<>();
        public final Map<String, List<String>> showUpPolicies = new LinkedHashMap<>();

        Studio(String id, Brand brand, String name, int serviceTypeId, BackendState.Ref district, String address,
               double latitude, double longitude, String phone) {
            this.id = id;
            this.brand = brand;
            this.name = name;
            this.serviceTypeId = serviceTypeId;
            this.district = district;
            this.address = address;
            this.latitude = latitude;
            this.longitude = longitude;
            this.phone = phone;
        }

        public String cityId() {
            return district.parentId;
        }

        /** The categories of its courses, each once, in course order. */
        public List<BackendState.Ref> categories() {
            Set<BackendState.Ref> all = new LinkedHashSet<>();
            for (Course c : courses) all.addAll(c.categories);
            return new ArrayList<>(all);
        }
    }

    /** What a studio teaches or serves; its sessions are the scheduled times of it. */
    public static final class Course {
        public final String id;
        public final Studio studio;
        public final Map<String, String> names = new LinkedHashMap<>();
        public final Map<String, String> description = new LinkedHashMap<>();
        public final List<BackendState.Ref> categories = new ArrayList<>();
        public final List<BackendState.Ref> amenities = new ArrayList<>();
        /** "All level", "Basic", "Intermediate" or "Advanced". */
        public final String level;
        /** "everyone", "male" or "female". */
        public final String serveForGender;
        public final int capacity;
        public final int minutes;
        public final long pagoPrice;
        public final List<Session> sessions = new ArrayList<>();
        /** The seed's daily local times ("06:00,18:00") and instructors, taken in turn. */
        String times;
        String[] instructors;

        Course(String id, Studio studio, String level, String serveForGender, int capacity, int minutes, long pagoPrice) {
            this.id = id;
            this.studio = studio;
            this.level = level;
            this.serveForGender = serveForGender;
            this.capacity = capacity;
            this.minutes = minutes;
            this.pagoPrice = pagoPrice;
        }

        public int serviceTypeId() {
            return studio.serviceTypeId;
        }
    }

    /** One scheduled time of a course. index is its place (1-based) among the course's sessions. */
    public static final class Session {
        public final String id;
        public final Course course;
        public final Instant startAt;
        public final Instant endAt;
        public final String instructorName;
        public final int capacity;
        public int index;

        Session(String id, Course course, Instant startAt, Instant endAt, String instructorName, int capacity) {
            this.id = id;
            this.course = course;
            this.startAt = startAt;
            this.endAt = endAt;
            this.instructorName = instructorName;
            this.capacity = capacity;
        }

        public Studio studio() {
            return course.studio;
        }
    }

    /**
     * A review of an attended session. userId names a registered user; a review seeded for an
     * earlier member has none and carries the member's name only. likedBy holds user ids (seeded
     * likes are members' "m" ids).
     */
    public static final class Review {
        public final String id;
        public final Session session;
        public final String userId;
        public final String authorName;
        public final int rating;
        public final String content;
        public final boolean incognito;
        public final Instant createdAt;
        public String status = "approved";
        public final List<String> imageUrls = new ArrayList<>();
        public final Set<String> likedBy = new LinkedHashSet<>();
        /** The reservation this review rates, when it came from the booking area. */
        public String reservationId;

        Review(String id, Session session, String userId, String authorName, int rating, String content,
               boolean incognito, Instant createdAt) {
            this.id = id;
            this.session = session;
            this.userId = userId;
            this.authorName = authorName;
            this.rating = rating;
            this.content = content;
            this.incognito = incognito;
            this.createdAt = createdAt;
        }
    }

    private final BackendState state;
    public final List<Brand> brands = new ArrayList<>();
    public final List<Studio> studios = new ArrayList<>();
    public final List<Course> courses = new ArrayList<>();
    /** All sessions, by start time. */
    public final List<Session> sessions = new ArrayList<>();
    public final List<Review> reviews = new ArrayList<>();
    private final Map<String, Set<String>> favoriteStudios = new HashMap<>();
    private int nextReviewId = 1;

    /** Confirmed reservations of a session (the booking area sets this). */
    public ToIntFunction<Session> reservedCount = s -> 0;
    /** Bookings a user has made at a studio in the current month (the booking area sets this). */
    public ToIntBiFunction<BackendState.User, Studio> bookedThisMonth = (u, s) -> 0;
    /**
     * A session's state for a user (null for a guest): "available", "unavailable" or "booked". The
     * default knows no bookings; the booking area may replace it.
     */
    public BiFunction<BackendState.User, Session, String> stateOf = (u, s) -> defaultState(s);

    StudioState(BackendState state) {
        this.state = state;
        seed(LocalDate.now(state.clock.withZone(ZONE)));
    }

    // ---- lookups

    public Brand brand(String id) {
        for (Brand b : brands) if (b.id.equals(id)) return b;
        return null;
    }

    public Studio studio(String id) {
        for (Studio s : studios) if (s.id.equals(id)) return s;
        return null;
    }

    public Course course(String id) {
        for (Course c : courses) if (c.id.equals(id)) return c;
        return null;
    }

    public Session session(String id) {
        for (Session s : sessions) if (s.id.equals(id)) return s;
        return null;
    }

    public Review review(String id) {
        for (Review r : reviews) if (r.id.equals(id)) return r;
        return null;
    }

    /** "unavailable" once started or full, otherwise "available". */
    public String defaultState(Session s) {
        if (!s.startAt.isAfter(state.now()) || reservedCount.applyAsInt(s) >= s.capacity) return "unavailable";
        return "available";
    }

    /** The remaining bookings of the user at the studio this month, and the monthly quota. */
    public int[] quota(BackendState.User user, Studio studio) {
        int quota = studio.brand.quotaPerMonth;
        int used = user == null ? 0 : bookedThisMonth.applyAsInt(user, studio);
        return new int[]{Math.max(0, quota - used), quota};
    }

    public YearMonth currentMonth() {
        return YearMonth.now(state.clock.withZone(ZONE));
    }

    // ---- favourites

    /** The user's favourite studio ids, oldest first. */
    public Set<String> favoriteStudioIds(BackendState.User user) {
        return favoriteStudios.computeIfAbsent(user.id, k -> new LinkedHashSet<>());
    }

    public boolean isFavorite(BackendState.User user, Studio studio) {
        return user != null && favoriteStudioIds(user).contains(studio.id);
    }

    // ---- reviews

    /** Adds an approved review of the session by a registered user (the booking area's review upload). */
    public Review addReview(BackendState.User user, Session session, int rating, String content, boolean incognito,
                            List<String> imageUrls) {
        Review r = new Review(String.valueOf(nextReviewId++), session, user.id, null, rating, content, incognito, state.now());
        if (imageUrls != null) r.imageUrls.addAll(imageUrls);
        reviews.add(r);
        return r;
    }

    /** Approved reviews of the studio's sessions, or of the course's when course is given. */
    public List<Review> approvedReviews(Studio studio, Course course) {
        List<Review> list = new ArrayList<>();
        for (Review r : reviews) {
            if (!"approved".equals(r.status)) continue;
            if (studio != null && r.session.studio() != studio) continue;
            if (course != null && r.session.course != course) continue;
            list.add(r);
        }
        return list;
    }

    /** Reviews per star, index 0 for one star through index 4 for five. */
    public static int[] ratingScores(List<Review> reviews) {
        int[] scores = new int[5];
        for (Review r : reviews) scores[r.rating - 1]++;
        return scores;
    }

    /** The mean rating rounded to one decimal, 0 without reviews. */
    public static float ratingScore(List<Review> reviews) {
        if (reviews.isEmpty()) return 0f;
        int sum = 0;
        for (Review r : reviews) sum += r.rating;
        return Math.round(sum * 10f / reviews.size()) / 10f;
    }

    // ---- seed

    private BackendState.Ref ref(List<BackendState.Ref> list, String code) {
        for (BackendState.Ref r : list) if (code.equals(r.code)) return r;
        throw new IllegalArgumentException(code);
    }

    private Studio addStudio(Brand brand, String name, int type, String districtSlug, String address, double lat,
                             double lng, String phone, String amenityCodes) {
        Studio s = new Studio(String.valueOf(studios.size() + 1), brand, name, type, ref(state.districts, districtSlug),
                address, lat, lng, phone);
        for (String code : amenityCodes.split(",")) s.amenities.add(ref(state.amenities, code));
        for (int i = 1; i <= 3; i++) s.gallery.add("/media/studios/" + s.id + "-" + i + ".png");
        boolean fitness = type == BackendState.FITNESS;
        s.description.put("vi", name + " thuộc " + brand.name + ". " + (fitness
                ? "Phòng tập rộng, thiết bị mới, huấn luyện viên có chứng chỉ."
                : "Không gian yên tĩnh, sản phẩm chính hãng, kỹ thuật viên nhiều kinh nghiệm."));
        s.description.put("en", name + " is part of " + brand.name + ". " + (fitness
                ? "A roomy floor, new equipment and certified trainers."
                : "A quiet space, genuine products and experienced therapists."));
        s.navigationTip.put("vi", "Gửi xe ở tầng hầm, lễ tân ở tầng trệt.");
        s.navigationTip.put("en", "Park in the basement; the front desk is on the ground floor.");
        s.rule.put("vi", fitness ? "Mang giày sạch và khăn riêng. Không ăn uống trong phòng tập."
                : "Vui lòng tắt chuông điện thoại trong khi phục vụ.");
        s.rule.put("en", fitness ? "Bring clean shoes and your own towel. No food on the floor."
                : "Please silence your phone during the treatment.");
        s.proTips.put("vi", Arrays.asList("Đến sớm 10 phút để khởi động.", "Uống đủ nước trước buổi tập."));
        s.proTips.put("en", Arrays.asList("Come 10 minutes early to warm up.", "Drink enough water before the session."));
        s.requirements.put("vi", Collections.singletonList("Xuất trình mã đặt chỗ tại quầy lễ tân."));
        s.requirements.put("en", Collections.singletonList("Show your booking code at the front desk."));
        s.showUpPolicies.put("vi", Collections.singletonList("Vắng mặt không hủy trước 2 giờ sẽ bị tính một lượt."));
        s.showUpPolicies.put("en", Collections.singletonList("A no-show without cancelling 2 hours ahead counts as a booking."));
        studios.add(s);
        return s;
    }

    /** A course of the studio in one category, held daily at the given local times. */
    private Course addCourse(Studio studio, String categoryCode, String vi, String en, String level, String gender,
                             int capacity, int minutes, long price, String amenityCodes, String times, String instructors) {
        Course c = new Course(String.valueOf(courses.size() + 1), studio, level, gender, capacity, minutes, price);
        c.names.put("vi", vi);
        c.names.put("en", en);
        c.description.put("vi", vi + " tại " + studio.name + ", " + minutes + " phút.");
        c.description.put("en", en + " at " + studio.name + ", " + minutes + " minutes.");
        c.categories.add(ref(state.categories, categoryCode));
        for (String code : amenityCodes.split(",")) c.amenities.add(ref(state.amenities, code));
        c.times = times;
        c.instructors = instructors.split(",");
        studio.courses.add(c);
        courses.add(c);
        return c;
    }

    private void seed(LocalDate today) {
        Brand sgf = addBrand("SGF", "Saigon Fit", "12 Lê Lợi, Quận 1, TP.HCM", 8);
        Brand lotus = addBrand("LTY", "Lotus Yoga", "45 Võ Văn Tần, Quận 3, TP.HCM", 8);
        Brand lion = addBrand("LMA", "Lion Martial Arts", "88 Phan Xích Long, Phú Nhuận, TP.HCM", 6);
        Brand hna = addBrand("HNA", "Hanoi Active", "20 Hàng Bài, Hoàn Kiếm, Hà Nội", 8);
        Brand shg = addBrand("SHG", "Song Han Gym", "150 Bạch Đằng, Hải Châu, Đà Nẵng", 8);
        Brand may = addBrand("MAY", "Mây Spa", "30 Đồng Khởi, Quận 1, TP.HCM", 4);
        Brand nail = addBrand("NLH", "Nail House", "210 Nam Kỳ Khởi Nghĩa, Quận 3, TP.HCM", 4);

        int fit = BackendState.FITNESS;
        int beauty = BackendState.BEAUTY;
        String gymAmenities = "WIFI,PARKING,AIR_CONDITIONING,SHOWER,LOCKER,TOWEL,DRINKING_WATER";

        Studio s1 = addStudio(sgf, "Saigon Fit Lê Lợi", fit, "quan-1", "12 Lê Lợi, Phường Bến Nghé, Quận 1, TP.HCM",
                10.7731, 106.7030, "+842838221001", gymAmenities + ",SAUNA");
        addCourse(s1, "G", "Gym tự do", "Open gym", "All level", "everyone", 30, 90, 80000,
                "AIR_CONDITIONING,LOCKER,SHOWER", "06:00,09:00,12:00,15:00,18:00,20:00", "Nguyễn Minh Tuấn,Trần Quốc Bảo");
        addCourse(s1, "K", "Kickboxing cơ bản", "Kickboxing basics", "Basic", "everyone", 16, 60, 120000,
                "LOCKER,SHOWER,TOWEL", "07:00,19:00", "Lê Hoàng Phúc");
        addCourse(s1, "Z", "Zumba sôi động", "Zumba party", "All level", "everyone", 25, 60, 100000,
                "AIR_CONDITIONING,DRINKING_WATER", "17:30", "Phạm Thu Hà");

        Studio s2 = addStudio(sgf, "Saigon Fit Phú Mỹ Hưng", fit, "quan-7", "101 Tôn Dật Tiên, Tân Phong, Quận 7, TP.HCM",
                10.7290, 106.7190, "+842838221002", gymAmenities);
        addCourse(s2, "G", "Gym tự do", "Open gym", "All level", "everyone", 40, 90, 80000,
                "AIR_CONDITIONING,LOCKER", "06:00,09:00,17:00,19:30", "Đỗ Thành Nam");
        addCourse(s2, "A", "Aerobic buổi sáng", "Morning aerobics", "Basic", "everyone", 20, 60, 90000,
                "AIR_CONDITIONING,DRINKING_WATER", "06:30", "Võ Ngọc Lan");
        addCourse(s2, "S", "Bơi tự do", "Lap swimming", "Intermediate", "everyone", 12, 60, 110000,
                "SHOWER,LOCKER,TOWEL", "08:00,16:00", "Huỳnh Văn Sơn");

        Studio s3 = addStudio(lotus, "Lotus Yoga Võ Văn Tần", fit, "quan-3", "45 Võ Văn Tần, Phường 6, Quận 3, TP.HCM",
                10.7772, 106.6890, "+842839301045", "WIFI,AIR_CONDITIONING,SHOWER,LOCKER,DRINKING_WATER");
        addCourse(s3, "Y", "Hatha Yoga", "Hatha yoga", "All level", "everyone", 15, 75, 130000,
                "AIR_CONDITIONING,DRINKING_WATER", "06:30,18:30", "Nguyễn Thị Mai,Ananda Rao");
        addCourse(s3, "P", "Pilates trên thảm", "Mat Pilates", "Intermediate", "everyone", 10, 60, 150000,
                "AIR_CONDITIONING,SHOWER", "09:00,19:30", "Trần Bảo Ngọc");

        Studio s4 = addStudio(lotus, "Lotus Yoga Bình Thạnh", fit, "binh-thanh", "208 Nguyễn Hữu Cảnh, Phường 22, Bình Thạnh, TP.HCM",
                10.7940, 106.7210, "+842839301208", "WIFI,PARKING,AIR_CONDITIONING,SHOWER,DRINKING_WATER");
        addCourse(s4, "Y", "Vinyasa Yoga", "Vinyasa yoga", "Intermediate", "everyone", 15, 75, 130000,
                "AIR_CONDITIONING,SHOWER", "07:00,18:00", "Lý Thanh Trúc");
        addCourse(s4, "D", "Nhảy hiện đại", "Modern dance", "Basic", "everyone", 20, 60, 100000,
                "AIR_CONDITIONING,DRINKING_WATER", "19:30", "Kim Anh Khoa");

        Studio s5 = addStudio(lion, "Lion Martial Arts Phú Nhuận", fit, "phu-nhuan", "88 Phan Xích Long, Phường 2, Phú Nhuận, TP.HCM",
                10.7990, 106.6810, "+842838440088", "PARKING,AIR_CONDITIONING,SHOWER,LOCKER");
        addCourse(s5, "M", "Vovinam", "Vovinam", "Basic", "everyone", 20, 90, 90000,
                "SHOWER,LOCKER", "17:30", "Võ sư Đặng Hùng");
        addCourse(s5, "K", "Kickboxing nâng cao", "Advanced kickboxing", "Advanced", "male", 12, 60, 140000,
                "SHOWER,LOCKER", "19:00", "Bùi Tấn Lực");

        Studio s6 = addStudio(hna, "Hanoi Active Hoàn Kiếm", fit, "hoan-kiem", "20 Hàng Bài, Hoàn Kiếm, Hà Nội",
                21.0260, 105.8520, "+842439360020", gymAmenities);
        addCourse(s6, "G", "Gym tự do", "Open gym", "All level", "everyone", 30, 90, 80000,
                "AIR_CONDITIONING,LOCKER", "06:00,18:00", "Ngô Đức Anh");
        addCourse(s6, "Z", "Zumba sôi động", "Zumba party", "All level", "everyone", 25, 60, 100000,
                "AIR_CONDITIONING", "19:00", "Đinh Thu Trang");

        Studio s7 = addStudio(hna, "Hanoi Active Cầu Giấy", fit, "cau-giay", "99 Trần Duy Hưng, Cầu Giấy, Hà Nội",
                21.0120, 105.8000, "+842439360099", gymAmenities + ",SAUNA");
        addCourse(s7, "G", "Gym tự do", "Open gym", "All level", "everyone", 40, 90, 80000,
                "AIR_CONDITIONING,LOCKER,SAUNA", "06:30,17:30", "Phan Văn Hiếu");
        addCourse(s7, "Y", "Yoga phục hồi", "Restorative yoga", "All level", "female", 15, 60, 120000,
                "AIR_CONDITIONING", "09:00", "Hoàng Mai Linh");

        Studio s8 = addStudio(shg, "Song Han Gym Hải Châu", fit, "hai-chau", "150 Bạch Đằng, Hải Châu, Đà Nẵng",
                16.0680, 108.2240, "+842363820150", gymAmenities);
        addCourse(s8, "G", "Gym tự do", "Open gym", "All level", "everyone", 30, 90, 70000,
                "AIR_CONDITIONING,LOCKER", "06:00,17:00", "Trương Công Vinh");
        addCourse(s8, "A", "Aerobic buổi tối", "Evening aerobics", "Basic", "everyone", 20, 60, 80000,
                "AIR_CONDITIONING", "18:30", "Lê Thị Hồng");

        String spaAmenities = "WIFI,PARKING,AIR_CONDITIONING,TOWEL,DRINKING_WATER,PRIVATE_ROOM";
        Studio s9 = addStudio(may, "Mây Spa Đồng Khởi", beauty, "quan-1", "30 Đồng Khởi, Phường Bến Nghé, Quận 1, TP.HCM",
                10.7765, 106.7045, "+842838270030", spaAmenities);
        addCourse(s9, "B04", "Massage đá nóng", "Hot stone massage", "All level", "everyone", 3, 90, 450000,
                "PRIVATE_ROOM,TOWEL", "10:00,14:00,17:00", "Kỹ thuật viên Hạnh,Kỹ thuật viên Thảo");
        addCourse(s9, "B03", "Chăm sóc da mặt cơ bản", "Basic facial", "All level", "everyone", 2, 60, 350000,
                "PRIVATE_ROOM", "11:00,15:30", "Kỹ thuật viên Vy");
        addCourse(s9, "B05", "Xông hơi thảo dược", "Herbal steam bath", "All level", "everyone", 4, 45, 250000,
                "TOWEL,DRINKING_WATER", "16:00", "Kỹ thuật viên Hạnh");

        Studio s10 = addStudio(may, "Mây Spa Ba Đình", beauty, "ba-dinh", "12 Đội Cấn, Ba Đình, Hà Nội",
                21.0350, 105.8180, "+842437340012", spaAmenities);
        addCourse(s10, "B04", "Massage body thảo dược", "Herbal body massage", "All level", "everyone", 3, 75, 400000,
                "PRIVATE_ROOM,TOWEL", "10:00,15:00", "Kỹ thuật viên Nga");
        addCourse(s10, "B05", "Tắm lá người Dao", "Dao herbal bath", "All level", "everyone", 2, 45, 300000,
                "TOWEL", "18:00", "Kỹ thuật viên Nga");

        Studio s11 = addStudio(nail, "Nail House Nam Kỳ Khởi Nghĩa", beauty, "quan-3", "210 Nam Kỳ Khởi Nghĩa, Phường 6, Quận 3, TP.HCM",
                10.7810, 106.6890, "+842839300210", "WIFI,AIR_CONDITIONING,DRINKING_WATER");
        addCourse(s11, "B02", "Sơn gel", "Gel manicure", "All level", "everyone", 4, 60, 200000,
                "AIR_CONDITIONING", "09:30,13:00,18:00", "Thợ Lan,Thợ Quỳnh");
        addCourse(s11, "B07", "Wax chân", "Leg waxing", "All level", "female", 1, 45, 250000,
                "AIR_CONDITIONING", "11:00,16:30", "Thợ Quỳnh");

        Studio s12 = addStudio(nail, "Nail House Sơn Trà", beauty, "son-tra", "45 Võ Nguyên Giáp, Sơn Trà, Đà Nẵng",
                16.0710, 108.2450, "+842363980045", "WIFI,AIR_CONDITIONING,DRINKING_WATER");
        addCourse(s12, "B02", "Sơn gel", "Gel manicure", "All level", "everyone", 3, 60, 180000,
                "AIR_CONDITIONING", "10:00,15:00", "Thợ Diệu");
        addCourse(s12, "B06", "Trang điểm dự tiệc", "Party makeup", "All level", "everyone", 1, 60, 400000,
                "AIR_CONDITIONING", "17:00", "Thợ Diệu");

        // These check members in by the booking's code.
        s5.checkInMethod = "code";
        s12.checkInMethod = "code";

        seedSessions(today);
        seedReviews();
    }

    private Brand addBrand(String code, String name, String address, int quotaPerMonth) {
        Brand b = new Brand(String.valueOf(brands.size() + 1), code, name, address,
                name + " - " + address, quotaPerMonth);
        brands.add(b);
        return b;
    }

    private void seedSessions(LocalDate today) {
        List<Object[]> slots = new ArrayList<>();
        for (Course c : courses) {
            int n = 0;
            for (int day = -DAYS_AROUND; day <= DAYS_AROUND; day++) {
                for (String time : c.times.split(",")) {
                    Instant start = today.plusDays(day).atTime(LocalTime.parse(time)).atZone(ZONE).toInstant();
                    slots.add(new Object[]{c, start, c.instructors[n++ % c.instructors.length]});
                }
            }
        }
        // Ids follow start time (then course), as a backend adding each day's schedule would give them.
        slots.sort((a, b) -> ((Instant) a[1]).compareTo((Instant) b[1]) != 0 ? ((Instant) a[1]).compareTo((Instant) b[1])
                : Integer.compare(Integer.parseInt(((Course) a[0]).id), Integer.parseInt(((Course) b[0]).id)));
        for (Object[] slot : slots) {
            Course c = (Course) slot[0];
            Instant start = (Instant) slot[1];
            Session s = new Session(String.valueOf(sessions.size() + 1), c, start, start.plusSeconds(c.minutes * 60L),
                    (String) slot[2], c.capacity);
            sessions.add(s);
            c.sessions.add(s);
            s.index = c.sessions.size();
        }
    }

    /** Members who came before any user of this server; their reviews are the studios' first ratings. */
    private static final String[] MEMBERS = {
            "Ngọc Trâm", "Hoàng Long", "Thanh Hương", "Minh Khang", "Bảo Anh", "Quốc Việt", "Diệu Linh", "Tuấn Kiệt"};
    private static final String[][] REVIEW_TEXTS = {
            {"Rất tuyệt, sẽ quay lại!", "Huấn luyện viên nhiệt tình, phòng sạch sẽ."},
            {"Khá ổn, hơi đông vào giờ cao điểm.", "Dịch vụ tốt, giá hợp lý."},
            {"Tạm được.", "Cần cải thiện phòng thay đồ."},
    };

    private void seedReviews() {
        Random random = new Random(7);
        Instant now = state.now();
        List<Object[]> picked = new ArrayList<>();
        for (Course c : courses) {
            int count = 0;
            for (Session s : c.sessions) {
                if (!s.endAt.isBefore(now) || count >= 3 || random.nextInt(3) != 0) continue;
                Instant written = s.endAt.plusSeconds(3600L * (1 + random.nextInt(20)));
                picked.add(new Object[]{s, written.isAfter(now) ? now : written});
                count++;
            }
        }
        picked.sort((a, b) -> ((Instant) a[1]).compareTo((Instant) b[1]));
        for (Object[] p : picked) {
            int rating = new int[]{5, 5, 4, 4, 4, 3, 5}[random.nextInt(7)];
            String[] texts = REVIEW_TEXTS[rating == 5 ? 0 : rating == 4 ? 1 : 2];
            int member = random.nextInt(MEMBERS.length);
            Review r = new Review(String.valueOf(nextReviewId++), (Session) p[0], null, MEMBERS[member], rating,
                    texts[random.nextInt(texts.length)], random.nextInt(5) == 0, (Instant) p[1]);
            int likes = random.nextInt(4);
            for (int i = 0; i < likes; i++) r.likedBy.add("m" + ((member + 1 + i) % MEMBERS.length + 1));
            reviews.add(r);
        }
    }
}
