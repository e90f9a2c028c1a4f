/*
 * The cloud stand-in's user centre (see CloudServer): the account check, the verification codes it
 * sends (kept, as an SMS gateway would deliver them, where a test can read them), password reset,
 * the profile, the avatar, the e-mail address, and the app versions the OTA client asks for. Files
 * it holds (avatars, app packages) are served under /files/.
 */
package cloud;

import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;

public class UserCenterCloud {

    private static final Random RANDOM = new Random();

    static void register(final CloudServer cloud) {
        cloud.on("checkAccount", (request, account) -> cloud.user("phone", CloudServer.str(request, "phone")) == null
                ? CloudServer.userCenter("uc_0102", "该手机号未注册", null)
                : CloudServer.userCenter("0206", "该手机号已注册", null));
        cloud.on("getVeriCodeNew", (request, account) -> {
            JsonObject sent = new JsonObject();
            sent.addProperty("zoneCode", CloudServer.str(request, "zoneCode"));
            sent.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
            table(cloud, "veriCodes").add(CloudServer.str(request, "phone"), sent);
            return CloudServer.userCenter("uc_0000", "验证码已发送", null);
        });
        cloud.on("resetPasswordNew", (request, account) -> {
            String phone = CloudServer.str(request, "phone");
            JsonObject user = cloud.user("phone", phone);
            if (user == null) {
                return CloudServer.userCenter("uc_0102", "该手机号未注册", null);
            }
            JsonObject sent = table(cloud, "veriCodes").getAsJsonObject(phone);
            if (sent == null || !CloudServer.str(sent, "code").equals(CloudServer.str(request, "veriCode"))
                    || !CloudServer.str(sent, "zoneCode").equals(CloudServer.str(request, "zoneCode"))) {
                return CloudServer.userCenter("uc_0302", "验证码错误", null);
            }
            table(cloud, "veriCodes").remove(phone);
            user.addProperty("password", CloudServer.str(request, "password"));
            return CloudServer.userCenter("uc_0000", "成功", null);
        });
        cloud.on("updateUserInfo", (request, account) -> {
            JsonObject user = account == null ? null : cloud.user("accountId", account);
            if (user == null) {
                return common(401, "token失效");
            }
            for (String key : Arrays.asList("nickName", "gender", "birthday")) {
                if (request.has(key)) {
                    user.add(key, request.get(key));
                }
            }
            return common(0, "保存成功");
        });
        cloud.on("uploadUserAvatar", (request, account) -> {
            JsonObject user = account == null ? null : cloud.user("accountId", account);
            if (user == null) {
                return common(401, "token失效");
            }
            String path = "avatar/" + account;
            table(cloud, "files").addProperty(path, CloudServer.str(request, "image"));
            // a new address for each upload, so that image caches fetch the new picture
            user.addProperty("avatarURL", cloud.base() + "/files/" + path + "?t=" + System.nanoTime());
            return common(0, "保存成功");
        });
        cloud.on("bindEmail", (request, account) -> {
            JsonObject user = account == null ? null : cloud.user("accountId", account);
            if (user == null) {
                return common(401, "token失效");
            }
            user.addProperty("email", CloudServer.str(request, "email"));
            return common(0, "绑定成功");
        });
        cloud.on("ota/check", (request, account) -> {
            JsonObject reply = new JsonObject();
            JsonObject newest = table(cloud, "appVersions").getAsJsonObject(CloudServer.str(request, "appkey"));
            if (newest == null || version(CloudServer.str(newest, "version")) <= version(CloudServer.str(request, "version"))) {
                reply.addProperty("returncode", 0);
                return reply;
            }
            String path = "ota/" + CloudServer.str(request, "appkey");
            byte[] file = Base64.getDecoder().decode(CloudServer.str(table(cloud, "files"), path));
            reply.addProperty("returncode", 1);
            reply.addProperty("downloadurl", cloud.base() + "/files/" + path);
            reply.addProperty("filesize", file.length);
            reply.addProperty("md5", md5(file));
            reply.addProperty("releasenote", CloudServer.str(newest, "releasenote"));
            reply.addProperty("version", CloudServer.str(newest, "version"));
            return reply;
        });
        cloud.server.createContext("/files/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring("/files/".length());
            byte[] file;
            synchronized (cloud) {
                String held = CloudServer.str(table(cloud, "files"), path);
                file = held.isEmpty() ? null : Base64.getDecoder().decode(held);
            }
            if (file == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, file.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(file);
                }
            }
            exchange.close();
        });
    }

    /** The code last sent to this phone number, as its owner reads it in the SMS. */
    public static String sentCode(CloudServer cloud, String phone) {
        synchronized (cloud) {
            JsonObject sent = table(cloud, "veriCodes").getAsJsonObject(phone);
            return sent == null ? null : CloudServer.str(sent, "code");
        }
    }

    /** A field the cloud holds for the user with this phone number. */
    public static String userField(CloudServer cloud, String phone, String key) {
        synchronized (cloud) {
            return CloudServer.str(cloud.user("phone", phone), key);
        }
    }

    /** Publishes a new version of the app, as the maker's release console would. */
    public static void release(CloudServer cloud, String appkey, String version, String releaseNote, byte[] file) {
        synchronized (cloud) {
            JsonObject newest = new JsonObject();
            newest.addProperty("version", version);
            newest.addProperty("releasenote", releaseNote);
            table(cloud, "appVersions").add(appkey, newest);
            table(cloud, "files").addProperty("ota/" + appkey, Base64.getEncoder().encodeToString(file));
        }
    }

    private static JsonObject table(CloudServer cloud, String name) {
        if (!cloud.data.has(name)) {
            cloud.data.add(name, new JsonObject());
        }
        return cloud.data.getAsJsonObject(name);
    }

    private static JsonObject common(int errorCode, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errorCode", errorCode);
        reply.addProperty("message", message);
        return reply;
    }

    private static int version(String version) {
        try {
            return Integer.parseInt(version.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
