// Stands in for the app's backend (the real one can't be had): the stand-in server's state, all in memory.
package com.dorlalia.backend;

import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Everything the stand-in backend knows: users with their passwords, access tokens, OTPs and
 * verify tokens, device tokens, and the reference data a fresh backend holds (cities, districts,
 * categories, amenities). Handlers run one at a time (the server locks this object around each).
 * Later areas add their own collections here.
 */
public final class BackendState {
    public static final int FITNESS = 1;
    public static final int BEAUTY = 2;
    static final Duration OTP_LIFETIME = Duration.ofMinutes(5);
    static final Duration VERIFY_TOKEN_LIFETIME = Duration.ofMinutes(15);
    static final int OTP_ATTEMPTS = 5;

    /** A registered user. Email, phone and Facebook token are the identities one can sign in with. */
    public static final class User {
        public final String id;
        public String email;
        public String phone;
        /** The stand-in Facebook access token this user signed up with (it is the Facebook identity). */
        public String facebookToken;
        public String name;
        public String gender;
        public String birthday;
        public String cityId;
        public String language = "vi";
        public int[] notifyBefore = {};
        /** Uploaded profile picture; without one the user has the default picture. */
        public byte[] avatarImage;
        public String avatarType;
        public int avatarVersion;
        public long creditTotal;
        public long creditUsed;
        /** The user's plans (get_user's service_detail). Only test code sets them: no route gives a plan. */
        public Plan fitnessPlan;
        public Plan beautyPlan;
        public final List<Device> devices = new ArrayList<>();
        /** The secret of the check-in QR code (AccountInfo.login_token). */
        public final String loginToken = token();
        private byte[] salt;
        private byte[] passwordHash;

        User(String id) {
            this.id = id;
        }

        public boolean hasPassword() {
            return passwordHash != null;
        }
    }

    /**
     * A membership plan (FitnessPlan / BeautyQuota of the app): booking needs an active, unexpired one
     * of the session's service type. quota is the count the app shows with the plan.
     */
    public static final class Plan {
        public String status = "active";
        public String subscriptionType = "unlimited";
        public Instant expiresAt;
        public int quota;

        public Plan(Instant expiresAt, int quota) {
            this.expiresAt = expiresAt;
            this.quota = quota;
        }
    }

    /**
     * A membership order (send_order makes it, get_orders lists it). The stand-in has no payment
     * gateway, so an order stays "processing": nothing here marks it paid or gives its plan.
     */
    public static final class Order {
        public final String id;
        public final String userId;
        public final String membershipId;
        public final String membershipName;
        /** What the user would pay, in VND. */
        public final long value;
        /** "atm", "credit" or "tokenization" (a saved card). */
        public final String paymentMethod;
        public final String promoCode;
        public final String cardId;
        public final Instant createdAt;
        public String status = "processing";

        public Order(String id, String userId, String membershipId, String membershipName, long value,
                     String paymentMethod, String promoCode, String cardId, Instant createdAt) {
            this.id = id;
            this.userId = userId;
            this.membershipId = membershipId;
            this.membershipName = membershipName;
            this.value = value;
            this.paymentMethod = paymentMethod;
            this.promoCode = promoCode;
            this.cardId = cardId;
            this.createdAt = createdAt;
        }
    }

    /** A device registered for push messages. */
    public static final class Device {
        public final String id;
        public final String fcmToken;
        public final String platform = "android";

        Device(String id, String fcmToken) {
            this.id = id;
            this.fcmToken = fcmToken;
        }
    }

    /** An OTP made for an address and purpose. It is not sent anywhere: tests read it here. */
    public static final class Otp {
        public final String address;
        public final String purpose;
        public final String type;
        public final String code;
        /** The id of this OTP request (TokenInfo.token of the request_otp_messages reply). */
        public final String token = token();
        public final Instant expiresAt;
        int attempts;

        Otp(String address, String purpose, String type, String code, Instant expiresAt) {
            this.address = address;
            this.purpose = purpose;
            this.type = type;
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    /** Proof that an address was verified with an OTP for a purpose; used once. */
    public static final class VerifyToken {
        public final String token = token();
        public final String address;
        public final String purpose;
        public final Instant expiresAt;

        VerifyToken(String address, String purpose, Instant expiresAt) {
            this.address = address;
            this.purpose = purpose;
            this.expiresAt = expiresAt;
        }
    }

    /**
     * One item of reference data with names per locale: a city, a district (parentId = city id),
     * a category or an amenity (serviceTypes, filterable).
     */
    public static final class Ref {
        public final String id;
        public final String code;
        public final String parentId;
        public final int[] serviceTypes;
        public final boolean filterable;
        public final Map<String, String> names = new LinkedHashMap<>();

        Ref(String id, String code, String parentId, int[] serviceTypes, boolean filterable, String vi, String en) {
            this.id = id;
            this.code = code;
            this.parentId = parentId;
            this.serviceTypes = serviceTypes;
            this.filterable = filterable;
            names.put("vi", vi);
            names.put("en", en);
        }

        public boolean serves(int serviceType) {
            return Arrays.stream(serviceTypes).anyMatch(t -> t == serviceType);
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    /** The server's own base URL, for the URLs it hands out (avatars). */
    public String baseUrl = "";
    /** The time source; tests may set a fixed or offset clock to expire OTPs. */
    public Clock clock = Clock.systemUTC();
    /** When set (a run from main), each new OTP is printed on the server's console. */
    boolean console;

    public final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();
    private final Map<String, VerifyToken> verifyTokens = new HashMap<>();
    private int nextUserId = 1;
    private int nextDeviceId = 1;

    public final List<Ref> cities = new ArrayList<>();
    public final List<Ref> districts = new ArrayList<>();
    public final List<Ref> categories = new ArrayList<>();
    public final List<Ref> amenities = new ArrayList<>();
    /** Every user's membership orders, oldest first (written by send_order, read by get_orders). */
    public final List<Order> orders = new ArrayList<>();
    /** Plans on sale, promotion codes and saved cards (BillingRoutes). */
    public final BillingState billing = new BillingState();
    /** Reservations and reviews (ReservationRoutes; the review lists read them too). */
    public final BookingState bookings = new BookingState();
    /** Articles, inbox messages and referral codes (ProfileRoutes). */
    public final ProfileState profile = new ProfileState(clock.instant());

    /** Brands, studios, courses, sessions, favourite studios and reviews (StudioRoutes, SessionRoutes, ReviewRoutes). */
    public final StudioState studioState;

    BackendState() {
        seedReferenceData();
        studioState = new StudioState(this);
    }

    static String token() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    public Instant now() {
        return clock.instant();
    }

    /** ISO-8601 in UTC, e.g. 2026-12-16T21:30:05Z. */
    public static String iso(Instant instant) {
        return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(instant.truncatedTo(ChronoUnit.SECONDS).atOffset(ZoneOffset.UTC));
    }

    /** Emails compare without case; phones as sent (the app sends them as +84...). */
    public static String normalize(String address) {
        if (address == null) return null;
        address = address.trim();
        return address.contains("@") ? address.toLowerCase() : address;
    }

    public static boolean isEmail(String address) {
        return address != null && address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    public static boolean isPhone(String address) {
        return address != null && address.matches("\\+?[0-9]{8,15}");
    }

    // ---- users and tokens

    public User user(String id) {
        return users.get(id);
    }

    /** The user with this email or phone, or null. */
    public User userByAddress(String address) {
        String a = normalize(address);
        for (User u : users.values()) {
            if (a != null && (a.equals(u.email) || a.equals(u.phone))) return u;
        }
        return null;
    }

    public User userByFacebookToken(String token) {
        for (User u : users.values()) {
            if (token.equals(u.facebookToken)) return u;
        }
        return null;
    }

    public User createUser() {
        User u = new User(String.valueOf(nextUserId++));
        users.put(u.id, u);
        return u;
    }

    public void setPassword(User u, String password) {
        u.salt = new byte[16];
        RANDOM.nextBytes(u.salt);
        u.passwordHash = hash(password, u.salt);
    }

    public boolean checkPassword(User u, String password) {
        return u.passwordHash != null && password != null && Arrays.equals(u.passwordHash, hash(password, u.salt));
    }

    private static byte[] hash(String password, byte[] salt) {
        try {
            KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new access token (the app's Bearer token) for the user. */
    public String issueAccessToken(User u) {
        String token = token();
        accessTokens.put(token, u.id);
        return token;
    }

    /** Signs the user out everywhere (after a password change or reset). */
    public void revokeAccessTokens(User u) {
        accessTokens.values().removeIf(u.id::equals);
    }

    public User userForToken(String token) {
        String id = token == null ? null : accessTokens.get(token);
        return id == null ? null : users.get(id);
    }

    /** Keeps the device token for the user (once per token) and returns its device. */
    public Device registerDevice(User u, String fcmToken) {
        for (Device d : u.devices) {
            if (d.fcmToken.equals(fcmToken)) return d;
        }
        Device d = new Device(String.valueOf(nextDeviceId++), fcmToken);
        u.devices.add(d);
        return d;
    }

    // ---- OTPs and verify tokens

    /** Makes a 6-digit OTP for the address; it replaces any earlier one for that address. */
    public Otp newOtp(String address, String purpose, String type) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        Otp otp = new Otp(normalize(address), purpose, type, code, now().plus(OTP_LIFETIME));
        otps.put(otp.address, otp);
        if (console) {
            System.out.println("OTP for " + otp.address + " (" + purpose + "): " + code + " (not sent; shown here only)");
        }
        return otp;
    }

    /** The pending OTP of an address, or null (none, or already used). */
    public Otp otp(String address) {
        return otps.get(normalize(address));
    }

    /** The code of the pending OTP last made for the address, or null: what the user would have received. */
    public String lastOtp(String address) {
        Otp otp = otp(address);
        return otp == null ? null : otp.code;
    }

    void removeOtp(Otp otp) {
        otps.remove(otp.address);
    }

    VerifyToken newVerifyToken(String address, String purpose) {
        VerifyToken v = new VerifyToken(normalize(address), purpose, now().plus(VERIFY_TOKEN_LIFETIME));
        verifyTokens.put(v.token, v);
        return v;
    }

    /**
     * The live verify token for the purpose (and the address, when one is given), or null. A
     * token that fits is removed, so it works once.
     */
    VerifyToken takeVerifyToken(String token, String address, String purpose) {
        VerifyToken v = token == null ? null : verifyTokens.get(token);
        if (v == null || !v.purpose.equals(purpose) || (address != null && !v.address.equals(normalize(address)))) {
            return null;
        }
        verifyTokens.remove(token);
        return now().isAfter(v.expiresAt) ? null : v;
    }

    // ---- reference data

    public Ref city(String id) {
        for (Ref c : cities) {
            if (c.id.equals(id)) return c;
        }
        return null;
    }

    private void seedReferenceData() {
        int[] none = {};
        cities.add(new Ref("1", null, null, none, false, "Hồ Chí Minh", "Ho Chi Minh City"));
        cities.add(new Ref("2", null, null, none, false, "Hà Nội", "Hanoi"));
        cities.add(new Ref("3", null, null, none, false, "Đà Nẵng", "Da Nang"));

        String[][] districtNames = {
                {"1", "quan-1", "Quận 1", "District 1"}, {"1", "quan-3", "Quận 3", "District 3"},
                {"1", "quan-7", "Quận 7", "District 7"}, {"1", "binh-thanh", "Bình Thạnh", "Binh Thanh"},
                {"1", "phu-nhuan", "Phú Nhuận", "Phu Nhuan"},
                {"2", "hoan-kiem", "Hoàn Kiếm", "Hoan Kiem"}, {"2", "ba-dinh", "Ba Đình", "Ba Dinh"},
                {"2", "dong-da", "Đống Đa", "Dong Da"}, {"2", "cau-giay", "Cầu Giấy", "Cau Giay"},
                {"3", "hai-chau", "Hải Châu", "Hai Chau"}, {"3", "son-tra", "Sơn Trà", "Son Tra"},
                {"3", "ngu-hanh-son", "Ngũ Hành Sơn", "Ngu Hanh Son"},
        };
        for (String[] d : districtNames) {
            districts.add(new Ref(String.valueOf(districts.size() + 1), d[1], d[0], none, false, d[2], d[3]));
        }

        String[][] categoryNames = {
                {"1", "G", "Gym", "Gym"}, {"1", "Y", "Yoga", "Yoga"}, {"1", "P", "Pilates", "Pilates"},
                {"1", "D", "Nhảy", "Dance"}, {"1", "A", "Aerobic", "Aerobics"}, {"1", "K", "Kickboxing", "Kickboxing"},
                {"1", "M", "Võ thuật", "Martial arts"}, {"1", "S", "Bơi lội", "Swimming"}, {"1", "Z", "Zumba", "Zumba"},
                {"1", "X", "Khác", "Other"},
                {"2", "B01", "Tóc", "Hair"}, {"2", "B02", "Móng", "Nails"}, {"2", "B03", "Chăm sóc da mặt", "Facial care"},
                {"2", "B04", "Mát-xa", "Massage"}, {"2", "B05", "Spa", "Spa"}, {"2", "B06", "Trang điểm", "Makeup"},
                {"2", "B07", "Tẩy lông", "Waxing"}, {"2", "B08", "Làm đẹp khác", "Other beauty"},
        };
        for (String[] c : categoryNames) {
            categories.add(new Ref(String.valueOf(categories.size() + 1), c[1], null,
                    new int[]{Integer.parseInt(c[0])}, false, c[2], c[3]));
        }

        Object[][] amenityNames = {
                {"WIFI", new int[]{FITNESS, BEAUTY}, true, "Wi-Fi miễn phí", "Free Wi-Fi"},
                {"PARKING", new int[]{FITNESS, BEAUTY}, true, "Chỗ đậu xe", "Parking"},
                {"AIR_CONDITIONING", new int[]{FITNESS, BEAUTY}, true, "Máy lạnh", "Air conditioning"},
                {"SHOWER", new int[]{FITNESS}, true, "Phòng tắm", "Showers"},
                {"LOCKER", new int[]{FITNESS}, true, "Tủ đồ", "Lockers"},
                {"SAUNA", new int[]{FITNESS}, true, "Phòng xông hơi", "Sauna"},
                {"TOWEL", new int[]{FITNESS, BEAUTY}, false, "Khăn tắm", "Towels"},
                {"DRINKING_WATER", new int[]{FITNESS, BEAUTY}, false, "Nước uống", "Drinking water"},
                {"PRIVATE_ROOM", new int[]{BEAUTY}, true, "Phòng riêng", "Private room"},
        };
        for (Object[] a : amenityNames) {
            amenities.add(new Ref(String.valueOf(amenities.size() + 1), (String) a[0], null,
                    (int[]) a[1], (Boolean) a[2], (String) a[3], (String) a[4]));
        }
    }
}
