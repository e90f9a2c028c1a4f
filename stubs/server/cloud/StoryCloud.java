/*
 * The story part of the cloud stand-in: the catalogue (tags with their depth, albums and their
 * tracks with audio addresses, from story-data.json), what each speaker plays and its play list,
 * and each account's favourites; the story home's sections, the favourites in pages and the search
 * over the catalogue. Registered from CloudServer's constructor.
 */
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class StoryCloud {

    /** What one speaker plays. */
    static final class Player {
        int plType;
        long playingFid = -1;
        /** 1 playing, 2 paused */
        int playing = 2;
        final List<Long> list = new ArrayList<>();
    }

    private final CloudServer cloud;
    private final JsonObject catalogue;
    /** udid -> what it plays */
    final Map<String, Player> players = new HashMap<>();
    /** account id -> favourite fid -> name */
    final Map<String, Map<Long, String>> favourites = new HashMap<>();

    private StoryCloud(CloudServer cloud) throws IOException {
        this.cloud = cloud;
        try (InputStream in = StoryCloud.class.getResourceAsStream("story-data.json")) {
            catalogue = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    static void register(CloudServer cloud) throws IOException {
        StoryCloud story = new StoryCloud(cloud);
        story.registerCatalogue();
        story.registerPlayer();
        story.registerDevices();
        story.registerHome();
    }

    private static JsonObject reply(String codeKey, int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty(codeKey, code);
        reply.addProperty("message", message);
        return reply;
    }

    private List<JsonObject> tracksOfAlbum(long albumId) {
        List<JsonObject> tracks = new ArrayList<>();
        for (JsonElement element : catalogue.getAsJsonArray("tracks")) {
            if (element.getAsJsonObject().get("albumId").getAsLong() == albumId) {
                tracks.add(element.getAsJsonObject());
            }
        }
        return tracks;
    }

    private JsonObject track(long fid) {
        for (JsonElement element : catalogue.getAsJsonArray("tracks")) {
            if (element.getAsJsonObject().get("fid").getAsLong() == fid) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The album tag with this id or, when id is 0, this name; null if none. */
    private JsonObject album(long albumId, String name) {
        for (JsonElement element : catalogue.getAsJsonArray("tags")) {
            JsonObject tag = element.getAsJsonObject();
            long id = tag.get("albumId").getAsLong();
            if (id != 0 && (albumId != 0 ? id == albumId : CloudServer.str(tag, "name").equals(name))) {
                return tag;
            }
        }
        return null;
    }

    /**
     * 0 when the account's speaker can play, 4001 when the speaker is not the account's (or
     * unknown), 3008 when it is offline.
     */
    private int speakerCode(String udid, String account) {
        JsonObject device = cloud.device(udid);
        if (device == null || account == null || !device.getAsJsonArray("users").toString().contains("\"" + account + "\"")) {
            return 4001;
        }
        return device.get("online").getAsInt() == 2 ? 3008 : 0;
    }

    private Player player(String udid) {
        Player player = players.get(udid);
        if (player == null) {
            player = new Player();
            players.put(udid, player);
        }
        return player;
    }

    private static long longOf(JsonObject request, String key) {
        String value = CloudServer.str(request, key);
        return value.isEmpty() ? 0 : Long.parseLong(value);
    }

    private void registerCatalogue() {
        cloud.on("getTagList", (request, account) -> {
            JsonArray list = new JsonArray();
            for (JsonElement element : catalogue.getAsJsonArray("tags")) {
                JsonObject tag = element.getAsJsonObject();
                if (CloudServer.str(tag, "type").equals(CloudServer.str(request, "type"))
                        && CloudServer.str(tag, "parent").equals(CloudServer.str(request, "album"))) {
                    JsonObject item = tag.deepCopy();
                    item.remove("parent");
                    list.add(item);
                }
            }
            JsonObject reply = reply("errorCode", 0, "");
            reply.add("list", list);
            return reply;
        });
        cloud.on("getAudioNew", (request, account) -> {
            JsonObject album = album(longOf(request, "albumId"), CloudServer.str(request, "album"));
            List<JsonObject> tracks = album == null ? new ArrayList<>() : tracksOfAlbum(album.get("albumId").getAsLong());
            int pageIndex = request.get("pageIndex").getAsInt();
            int pageSize = request.get("pageSize").getAsInt();
            JsonArray list = new JsonArray();
            for (int i = (pageIndex - 1) * pageSize; i >= 0 && i < tracks.size() && i < pageIndex * pageSize; i++) {
                JsonObject item = tracks.get(i).deepCopy();
                item.remove("albumId");
                item.remove("url");
                list.add(item);
            }
            JsonObject reply = reply("err", 0, "");
            reply.addProperty("counter", tracks.size());
            reply.add("list", list);
            return reply;
        });
    }

    /** Tells the speaker's accounts over push whether it plays, and what. */
    private void pushState(String udid, Player player) {
        JsonObject track = player.playing == 1 ? track(player.playingFid) : null;
        if (track == null) {
            cloud.setPlaying(udid, 0, null, null);
        } else {
            cloud.setPlaying(udid, player.playingFid, CloudServer.str(track, "n"), CloudServer.str(track, "artist"));
        }
    }

    private void registerPlayer() {
        cloud.on("playNew", (request, account) -> {
            String udid = CloudServer.str(request, "udid");
            int code = speakerCode(udid, account);
            if (code != 0) {
                return reply("err", code, code == 3008 ? "设备不在线" : "设备不存在");
            }
            long fid = longOf(request, "fID");
            long albumId = longOf(request, "albumId");
            Player player = player(udid);
            List<Long> list = new ArrayList<>();
            long playing = fid;
            if (albumId != 0) {
                // a track of an album: the album becomes the play list
                for (JsonObject track : tracksOfAlbum(albumId)) {
                    list.add(track.get("fid").getAsLong());
                }
            } else if (album(fid, null) != null) {
                // an album picked from a tag list: its tracks from the first
                for (JsonObject track : tracksOfAlbum(fid)) {
                    list.add(track.get("fid").getAsLong());
                }
                playing = list.isEmpty() ? -1 : list.get(0);
            } else if (player.list.contains(fid)) {
                list.addAll(player.list);
            } else if (track(fid) != null) {
                list.add(fid);
            }
            if (!list.contains(playing)) {
                return reply("err", 3003, "节目不存在");
            }
            player.list.clear();
            player.list.addAll(list);
            player.playingFid = playing;
            player.playing = 1;
            String plType = CloudServer.str(request, "plType");
            player.plType = plType.isEmpty() ? 0 : Integer.parseInt(plType);
            pushState(udid, player);
            return reply("err", 0, "点播成功");
        });
        cloud.on("getPlayList", (request, account) -> {
            String udid = CloudServer.str(request, "udid");
            int code = speakerCode(udid, account);
            if (code != 0) {
                return reply("errorCode", code, code == 3008 ? "设备不在线" : "设备不存在");
            }
            Player player = player(udid);
            Map<Long, String> favs = favourites.get(account);
            JsonArray list = new JsonArray();
            for (int i = 0; i < player.list.size(); i++) {
                JsonObject track = track(player.list.get(i));
                JsonObject item = new JsonObject();
                item.addProperty("index", i);
                item.addProperty("name", CloudServer.str(track, "n"));
                item.addProperty("artist", CloudServer.str(track, "artist"));
                item.addProperty("fid", player.list.get(i));
                item.addProperty("url", cloud.base() + "/" + CloudServer.str(track, "url"));
                item.addProperty("fa", favs != null && favs.containsKey(player.list.get(i)));
                list.add(item);
            }
            JsonObject reply = reply("errorCode", 0, "");
            reply.addProperty("plType", player.plType);
            reply.addProperty("playingFid", player.playingFid);
            reply.addProperty("playing", player.playing);
            reply.add("list", list);
            return reply;
        });
        cloud.on("playControl", (request, account) -> {
            String udid = CloudServer.str(request, "udid");
            int code = speakerCode(udid, account);
            if (code != 0) {
                return reply("err", code, code == 3008 ? "设备不在线" : "设备不存在");
            }
            Player player = player(udid);
            String operate = CloudServer.str(request, "operate");
            if (player.list.isEmpty()) {
                return reply("err", 3004, "播放列表为空");
            }
            int index = player.list.indexOf(player.playingFid);
            switch (operate) {
                case "pause":
                    player.playing = 2;
                    break;
                case "play":
                    player.playing = 1;
                    break;
                case "next":
                    player.playingFid = player.list.get((index + 1) % player.list.size());
                    player.playing = 1;
                    break;
                case "prev":
                    player.playingFid = player.list.get((index - 1 + player.list.size()) % player.list.size());
                    player.playing = 1;
                    break;
                default:
                    return reply("err", 1, "不支持的操作");
            }
            pushState(udid, player);
            return reply("err", 0, "");
        });
        cloud.on("operateFavorite", (request, account) -> {
            if (account == null) {
                return reply("errorCode", 401, "请先登录");
            }
            Map<Long, String> favs = favourites.get(account);
            if (favs == null) {
                favs = new LinkedHashMap<>();
                favourites.put(account, favs);
            }
            long fid = longOf(request, "fID");
            if (request.get("fav").getAsBoolean()) {
                favs.put(fid, CloudServer.str(request, "name"));
            } else {
                favs.remove(fid);
            }
            return reply("errorCode", 0, "");
        });
    }

    private void registerDevices() {
        cloud.on("queryDeviceStatusNew", (request, account) -> {
            JsonArray result = new JsonArray();
            for (JsonElement element : request.getAsJsonArray("devices")) {
                JsonObject device = cloud.device(CloudServer.str(element.getAsJsonObject(), "udid"));
                if (device != null) {
                    Player player = players.get(CloudServer.str(device, "udid"));
                    JsonObject status = new JsonObject();
                    status.addProperty("udid", CloudServer.str(device, "udid"));
                    status.addProperty("online", device.get("online").getAsInt());
                    status.addProperty("playing", player == null ? device.get("playing").getAsInt() : player.playing);
                    result.add(status);
                }
            }
            JsonObject reply = reply("errorCode", 0, "");
            reply.add("result", result);
            return reply;
        });
    }

    /** Favourites are answered in pages of this many. */
    static final int COLLECTION_PAGE = 16;

    private void registerHome() {
        cloud.on("querySections", (request, account) -> {
            JsonObject reply = reply("errorCode", 0, "");
            reply.add("result", catalogue.getAsJsonArray("sections"));
            return reply;
        });
        cloud.on("getCollection", (request, account) -> {
            if (account == null) {
                return reply("errorCode", 401, "请先登录");
            }
            Map<Long, String> favs = favourites.get(account);
            List<Map.Entry<Long, String>> all = new ArrayList<>(favs == null ? new LinkedHashMap<Long, String>().entrySet() : favs.entrySet());
            int cts = request.get("cts").getAsInt();
            JsonArray page = new JsonArray();
            for (int i = cts; i >= 0 && i < all.size() && i < cts + COLLECTION_PAGE; i++) {
                JsonObject item = new JsonObject();
                item.addProperty("fID", all.get(i).getKey());
                item.addProperty("name", all.get(i).getValue());
                page.add(item);
            }
            // the favourites by type; no group at all once nothing is left
            JsonObject result = new JsonObject();
            if (page.size() > 0) {
                result.add("tb", page);
            }
            JsonObject reply = reply("errorCode", 0, "");
            reply.add("result", result);
            return reply;
        });
        cloud.on("deleteFavorite", (request, account) -> {
            if (account == null) {
                return reply("errorCode", 401, "请先登录");
            }
            Map<Long, String> favs = favourites.get(account);
            long fid = request.getAsJsonObject("info").get("fID").getAsLong();
            if (favs == null || favs.remove(fid) == null) {
                return reply("errorCode", 3003, "没有这条收藏");
            }
            return reply("errorCode", 0, "取消收藏成功");
        });
        cloud.on("search", (request, account) -> {
            String keyword = CloudServer.str(request, "keyword");
            JsonArray list = new JsonArray();
            if ("album".equals(CloudServer.str(request, "type"))) {
                List<Long> seen = new ArrayList<>();
                for (JsonElement element : catalogue.getAsJsonArray("tags")) {
                    JsonObject tag = element.getAsJsonObject();
                    long albumId = tag.get("albumId").getAsLong();
                    if (albumId != 0 && !seen.contains(albumId) && !keyword.isEmpty()
                            && (CloudServer.str(tag, "name") + CloudServer.str(tag, "displayName")).contains(keyword)) {
                        seen.add(albumId);
                        JsonObject item = tag.deepCopy();
                        item.remove("parent");
                        list.add(item);
                    }
                }
                JsonObject reply = reply("errorCode", 0, "");
                reply.add("list", list);
                return reply;
            }
            for (JsonElement element : catalogue.getAsJsonArray("tracks")) {
                JsonObject track = element.getAsJsonObject();
                if (!keyword.isEmpty() && CloudServer.str(track, "n").contains(keyword)) {
                    JsonObject item = track.deepCopy();
                    item.remove("albumId");
                    item.remove("url");
                    list.add(item);
                }
            }
            JsonObject reply = reply("err", 0, "");
            reply.addProperty("counter", list.size());
            reply.add("list", list);
            return reply;
        });
    }
}
