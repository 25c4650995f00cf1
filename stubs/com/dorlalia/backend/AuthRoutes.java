// Stands in for the app's backend (the real one can't be had): the sign-up and sign-in routes of the stand-in server.
package com.dorlalia.backend;

import java.time.Instant;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * Address checks, OTPs (made and kept in the state, never sent), sign-up, sign-in, password reset
 * and change, and Facebook sign-in. Sign-up, sign-in, reset and change reply with an AccountInfo
 * whose access_token is the Bearer token of the later calls.
 */
final class AuthRoutes {

    private AuthRoutes() {
    }

    static void register(BackendServer server) {
        server.handle("auth_check_email", c -> checkAddress(c, "email", c.query("email")));
        server.handle("auth_check_phone", c -> checkAddress(c, "phone", c.query("phone")));
        server.handle("request_otp_messages", AuthRoutes::requestOtp);
        server.handle("otp_messages_verify", AuthRoutes::verifyOtp);
        server.handle("sign_up_email", c -> signUp(c, "email"));
        server.handle("sign_up_phone", c -> signUp(c, "phone"));
        server.handle("sign_in_email", c -> signIn(c, "email"));
        server.handle("sign_in_phone", c -> signIn(c, "phone"));
        server.handle("reset_password", AuthRoutes::resetPassword);
        server.handle("change_password", AuthRoutes::changePassword);
        server.handle("sign_up_facebook", AuthRoutes::facebook);
    }

    /** Throws unless the address is an email (kind "email") or a phone number (kind "phone"). */
    private static void checkKind(ApiCall c, String kind, String address) {
        if ("email".equals(kind) && !BackendState.isEmail(address)) {
            throw c.error(422, "Please enter a valid email address.", "Vui lòng nhập địa chỉ email hợp lệ.");
        }
        if ("phone".equals(kind) && !BackendState.isPhone(address)) {
            throw c.error(422, "Please enter a valid phone number.", "Vui lòng nhập số điện thoại hợp lệ.");
        }
    }

    private static void checkNewPassword(ApiCall c, String password, String confirmation) {
        if (password == null || password.length() < 6) {
            throw c.error(422, "The password must have at least 6 characters.", "Mật khẩu phải có ít nhất 6 ký tự.");
        }
        if (!password.equals(confirmation)) {
            throw c.error(422, "The password confirmation doesn't match.", "Mật khẩu xác nhận không khớp.");
        }
    }

    /** {"data":{"user":{id,name,avatar...}}}, or {"data":{"user":null}} when no account has the address. */
    private static Reply checkAddress(ApiCall c, String kind, String address) {
        checkKind(c, kind, address);
        BackendState.User user = c.state().userByAddress(address);
        JsonObject data = new JsonObject();
        data.add("user", user == null ? JsonNull.INSTANCE : UserRoutes.brief(c, user));
        return Reply.data(data);
    }

    private static Reply tokenInfo(String address, Instant expiresAt, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("address", address);
        o.addProperty("expiration_at", BackendState.iso(expiresAt));
        o.addProperty("token", token);
        return Reply.data(o);
    }

    /** Body {"otp_message":{"address","purpose","type"}}: makes the OTP; the reply's token is the request's id. */
    private static Reply requestOtp(ApiCall c) {
        String address = BackendState.normalize(c.text("otp_message", "address"));
        String purpose = c.text("otp_message", "purpose");
        String type = c.text("otp_message", "type");
        if ("EmailOtpMessage".equals(type)) {
            checkKind(c, "email", address);
        } else if ("SmsOtpMessage".equals(type)) {
            checkKind(c, "phone", address);
        } else {
            throw c.error(422, "Unknown message type.", "Loại tin nhắn không hợp lệ.");
        }
        boolean known = c.state().userByAddress(address) != null;
        if ("sign_up".equals(purpose) || "addition_identity".equals(purpose)) {
            if (known) {
                throw c.error(422, "This address already belongs to an account.", "Địa chỉ này đã thuộc về một tài khoản.");
            }
        } else if ("forget_password".equals(purpose)) {
            if (!known) {
                throw c.error(422, "No account has this address.", "Không có tài khoản nào với địa chỉ này.");
            }
        } else {
            throw c.error(422, "Unknown purpose.", "Mục đích không hợp lệ.");
        }
        BackendState.Otp otp = c.state().newOtp(address, purpose, type);
        return tokenInfo(otp.address, otp.expiresAt, otp.token);
    }

    /** Body {"otp","address"}: the right code gives a verify token (verify_token / reset_password_token). */
    private static Reply verifyOtp(ApiCall c) {
        String address = c.text("address");
        String code = c.text("otp");
        BackendState.Otp otp = c.state().otp(address);
        if (otp == null) {
            throw c.error(422, "No code was requested for this address.", "Chưa có mã nào được gửi tới địa chỉ này.");
        }
        if (c.state().now().isAfter(otp.expiresAt)) {
            c.state().removeOtp(otp);
            throw c.error(422, "The code has expired. Please request a new one.", "Mã đã hết hạn. Vui lòng yêu cầu mã mới.");
        }
        if (!otp.code.equals(code)) {
            if (++otp.attempts >= BackendState.OTP_ATTEMPTS) {
                c.state().removeOtp(otp);
                throw c.error(422, "Too many wrong codes. Please request a new one.", "Nhập sai quá nhiều lần. Vui lòng yêu cầu mã mới.");
            }
            throw c.error(422, "The code is incorrect.", "Mã xác thực không đúng.");
        }
        c.state().removeOtp(otp);
        BackendState.VerifyToken v = c.state().newVerifyToken(otp.address, otp.purpose);
        return tokenInfo(v.address, v.expiresAt, v.token);
    }

    /** AccountInfo with a new access token: {id, user_id, access_token, login_token, email, phone}. */
    static Reply account(ApiCall c, BackendState.User user) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Integer.parseInt(user.id));
        o.addProperty("user_id", Integer.parseInt(user.id));
        o.addProperty("access_token", c.state().issueAccessToken(user));
        o.addProperty("login_token", user.loginToken);
        o.addProperty("email", user.email);
        o.addProperty("phone", user.phone);
        UserRoutes.removeNulls(o);
        return Reply.data(o);
    }

    /** Body {"verify_token","user":{"address","password","password_confirmation","username"}}. */
    private static Reply signUp(ApiCall c, String kind) {
        String address = BackendState.normalize(c.text("user", "address"));
        String password = c.text("user", "password");
        checkKind(c, kind, address);
        checkNewPassword(c, password, c.text("user", "password_confirmation"));
        if (c.state().userByAddress(address) != null) {
            throw c.error(422, "This address already belongs to an account.", "Địa chỉ này đã thuộc về một tài khoản.");
        }
        if (c.state().takeVerifyToken(c.text("verify_token"), address, "sign_up") == null) {
            throw c.error(422, "The verification of this address has expired. Please verify it again.",
                    "Xác thực địa chỉ này đã hết hạn. Vui lòng xác thực lại.");
        }
        BackendState.User user = c.state().createUser();
        if ("email".equals(kind)) user.email = address;
        else user.phone = address;
        String username = c.text("user", "username");
        if (username != null && !username.trim().isEmpty()) user.name = username.trim();
        user.language = c.locale();
        c.state().setPassword(user, password);
        return account(c, user);
    }

    /** Body {"address","password"}. */
    private static Reply signIn(ApiCall c, String kind) {
        String address = c.text("address");
        checkKind(c, kind, BackendState.normalize(address));
        BackendState.User user = c.state().userByAddress(address);
        if (user == null || !c.state().checkPassword(user, c.text("password"))) {
            throw "email".equals(kind)
                    ? c.error(401, "Incorrect email or password.", "Email hoặc mật khẩu không đúng.")
                    : c.error(401, "Incorrect phone number or password.", "Số điện thoại hoặc mật khẩu không đúng.");
        }
        return account(c, user);
    }

    /** Body {"reset_password_token","password","password_confirmation"}: signs the user out everywhere else. */
    private static Reply resetPassword(ApiCall c) {
        String password = c.text("password");
        checkNewPassword(c, password, c.text("password_confirmation"));
        BackendState.VerifyToken v = c.state().takeVerifyToken(c.text("reset_password_token"), null, "forget_password");
        BackendState.User user = v == null ? null : c.state().userByAddress(v.address);
        if (user == null) {
            throw c.error(422, "The verification has expired. Please request a new code.",
                    "Xác thực đã hết hạn. Vui lòng yêu cầu mã mới.");
        }
        c.state().setPassword(user, password);
        c.state().revokeAccessTokens(user);
        return account(c, user);
    }

    /** Bearer; body {"current_password","password","password_confirmation"}: signs the user out everywhere else. */
    private static Reply changePassword(ApiCall c) {
        BackendState.User user = c.requireUser();
        if (!c.state().checkPassword(user, c.text("current_password"))) {
            throw c.error(422, "Your current password is incorrect.", "Mật khẩu hiện tại không đúng.");
        }
        String password = c.text("password");
        checkNewPassword(c, password, c.text("password_confirmation"));
        c.state().setPassword(user, password);
        c.state().revokeAccessTokens(user);
        return account(c, user);
    }

    /**
     * Body {"access_token"}: the stand-in Facebook token is the Facebook identity (it can't be
     * checked with Facebook), so the same token signs in the same user; the first use creates one.
     */
    private static Reply facebook(ApiCall c) {
        String token = c.text("access_token");
        if (token == null || token.trim().isEmpty()) {
            throw c.error(422, "Facebook sign-in failed: no access token.", "Đăng nhập Facebook thất bại: thiếu access token.");
        }
        BackendState.User user = c.state().userByFacebookToken(token);
        if (user == null) {
            user = c.state().createUser();
            user.facebookToken = token;
            user.language = c.locale();
        }
        return account(c, user);
    }
}
