// Stand-in for the app's API server: a small in-memory HTTP server on localhost for tests and the start example.
package com.lordavex.trackino.apistub;

import com.lordavex.android.util.StringUtil;
import com.lordavex.trackino.geo.calorie.CalorieComputation;
import com.lordavex.trackino.geo.calorie.CalorieComputer;
import com.lordavex.trackino.geo.track.AggregateDataComputer;
import com.lordavex.trackino.geo.track.Point;
import com.lordavex.trackino.geo.track.sampler.FixedIntervalSampler;
import com.lordavex.trackino.geo.track.splitter.Split;
import com.lordavex.trackino.model.application.ComputationHelper;
import com.lordavex.trackino.util.UserUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-memory replacement of the app's HTTP API, serving every endpoint of the app's service
 * interfaces on the loopback interface. Each instance starts with an empty state.
 */
public class ApiStubServer {
    /**
     * Port of the api_url setting.
     */
    private static final int PORT = 18080;

    /**
     * Session cookie name.
     */
    private static final String COOKIE = "auth_token";

    /**
     * Notification types a user can set, see SettingsFragment (pref_notifType_NAME).
     */
    private static final String[] NOTIFICATION_TYPES = {"COMMENT", "LIKE", "SUBSCRIPTION"};

    private HttpServer server;
    private ExecutorService executor;
    private final List<Route> routes = new ArrayList<>();

    // State, guarded by this
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Document> documents = new HashMap<>();
    private final Map<String, Track> tracks = new LinkedHashMap<>();
    private final Map<String, String> notificationTypeIds = new LinkedHashMap<>();
    private final CalorieComputer calorieComputer;
    private final TreeSet<String> activityNames;

    @SuppressWarnings("unchecked")
    public ApiStubServer() {
        // The activity names and the calorie table are the app's own, held by ComputationHelper
        try {
            Field calorieComputerField = ComputationHelper.class.getDeclaredField("calorieComputer");
            calorieComputerField.setAccessible(true);
            calorieComputer = (CalorieComputer) calorieComputerField.get(new ComputationHelper());
            Field activityMapField = CalorieComputer.class.getDeclaredField("activityMap");
            activityMapField.setAccessible(true);
            activityNames = new TreeSet<>(((Map<String, ?>) activityMapField.get(calorieComputer)).keySet());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (String name : NOTIFICATION_TYPES) {
            notificationTypeIds.put(name, newId());
        }
        declareRoutes();
    }

    /**
     * Start listening on localhost:18080, with an empty state.
     */
    public synchronized ApiStubServer start() throws IOException {
        users.clear();
        sessions.clear();
        documents.clear();
        tracks.clear();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "ApiStubServer");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /**
     * Stop listening.
     */
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    // ---------------------------------------------------------------- routes

    private void declareRoutes() {
        route("GET", "api", r -> new JSONObject());

        // Account
        route("POST", "api/user", this::register);
        route("POST", "api/login", this::login);
        route("POST", "api/user/loginv1", r -> {
            String userId = sessions.get(r.required("token"));
            if (userId == null) {
                throw new ApiError(403, "login.token.error");
            }
            return r.openSession(users.get(userId), true);
        });
        route("POST", "api/logout", r -> {
            sessions.remove(r.cookie(COOKIE));
            r.setCookie = COOKIE + "=; Path=/; Max-Age=0";
            return new JSONObject();
        });
        route("POST", "api/user/passwordLost", r -> {
            if (userByEmail(r.required("email")) == null) {
                throw new ApiError(404, "user_not_found_error");
            }
            return new JSONObject();
        });
        route("GET", "api/user/info", r -> r.user == null ? new JSONObject().put("anonymous", true) : userInfo(r.user));
        route("POST", "api/user/update", this::updateUser);
        route("POST", "api/user/profilePicture", r -> {
            User user = r.login();
            Document document = documents.get(r.required("documentId"));
            if (document == null) {
                throw new ApiError(404, "document.notFound.error");
            }
            if (!document.userId.equals(user.id)) {
                throw new ApiError(403, "document.forbidden.error");
            }
            user.profileDocumentId = document.id;
            return userInfo(user);
        });
        route("GET", "api/user/{id}", r -> userPublic(user(r.path("id"))));

        // Documents
        route("POST", "document/upload", r -> {
            Document document = storeDocument(r.login(), r.file("file"));
            return new JSONObject().put("document", documentJson(document.id));
        });
        route("GET", "document/{id}", r -> {
            Document document = documents.get(r.path("id"));
            if (document == null) {
                throw new ApiError(404, "document.notFound.error");
            }
            r.bytes = document.data;
            r.contentType = document.contentType;
            return null;
        });

        // Activities
        route("GET", "api/activity", r -> {
            List<JSONObject> items = new ArrayList<>();
            for (String name : activityNames) {
                items.add(new JSONObject().put("name", name).put("date", r.user == null ? 0 : lastUse(r.user, name)));
            }
            // Used activities first, most recent first, so that ActivityAdapter lists them as preferred
            Collections.sort(items, (a, b) -> Long.compare(b.optLong("date"), a.optLong("date")));
            return new JSONObject().put("items", new JSONArray(items));
        });

        // Tracks
        route("POST", "api/track/create", this::createTrack);
        route("GET", "api/track/{id}", r -> trackJson(track(r.path("id")), true));
        route("POST", "api/track/{id}", this::updateTrack);
        route("DELETE", "api/track/{id}", r -> {
            Track track = ownTrack(r, "id");
            tracks.remove(track.id);
            for (Media media : track.media) {
                documents.remove(media.documentId);
            }
            return new JSONObject();
        });
        route("GET", "api/track/{id}/comment", r -> {
            JSONArray items = new JSONArray();
            for (Comment comment : track(r.path("id")).comments) {
                items.put(commentJson(comment));
            }
            return new JSONObject().put("items", items);
        });
        route("POST", "api/track/{id}/comment", r -> {
            User user = r.login();
            Track track = track(r.path("id"));
            String text = r.field("text");
            if (text == null || text.trim().isEmpty()) {
                throw new ApiError(400, "comment.text.empty.error");
            }
            Comment comment = new Comment();
            comment.id = newId();
            comment.userId = user.id;
            comment.text = text.trim();
            comment.createDate = System.currentTimeMillis();
            track.comments.add(comment);
            return new JSONObject().put("item", commentJson(comment));
        });
        route("DELETE", "api/track/{trackId}/comment/{commentId}", r -> {
            User user = r.login();
            Track track = track(r.path("trackId"));
            for (Comment comment : track.comments) {
                if (comment.id.equals(r.path("commentId"))) {
                    if (!comment.userId.equals(user.id)) {
                        throw new ApiError(403, "comment.forbidden.error");
                    }
                    track.comments.remove(comment);
                    return new JSONObject();
                }
            }
            throw new ApiError(404, "comment.notFound.error");
        });
        route("POST", "api/track/{id}/like", r -> {
            track(r.path("id")).likes.add(r.login().id);
            return new JSONObject();
        });
        route("DELETE", "api/track/{id}/like", r -> {
            track(r.path("id")).likes.remove(r.login().id);
            return new JSONObject();
        });

        // Media
        route("GET", "api/track/{id}/media", r -> {
            JSONArray items = new JSONArray();
            for (Media media : track(r.path("id")).media) {
                items.put(mediaJson(media));
            }
            return new JSONObject().put("items", items);
        });
        route("POST", "api/track/{id}/media", r -> {
            Track track = ownTrack(r, "id");
            Media media = new Media();
            media.id = newId();
            media.documentId = storeDocument(r.user, r.file("file")).id;
            track.media.add(media);
            return new JSONObject();
        });
        route("DELETE", "api/track/{trackId}/media/{mediaId}", r -> {
            // Only the track's owner adds photos to it, so the owner is each photo's owner
            Track track = ownTrack(r, "trackId");
            for (Media media : track.media) {
                if (media.id.equals(r.path("mediaId"))) {
                    track.media.remove(media);
                    documents.remove(media.documentId);
                    return new JSONObject();
                }
            }
            throw new ApiError(404, "media.notFound.error");
        });

        // Stream
        route("GET", "api/stream", r -> {
            String userId = r.query.get("userId");
            if (userId != null) {
                user(userId);
            }
            Double latMin = r.number("latitudeMin"), latMax = r.number("latitudeMax");
            Double lonMin = r.number("longitudeMin"), lonMax = r.number("longitudeMax");
            List<Track> list = new ArrayList<>();
            for (Track track : tracks.values()) {
                double lat = track.figures.getDouble("placeLatitude"), lon = track.figures.getDouble("placeLongitude");
                boolean inLon = lonMin == null || lonMax == null || lonMin <= lonMax
                        ? (lonMin == null || lon >= lonMin) && (lonMax == null || lon <= lonMax)
                        : lon >= lonMin || lon <= lonMax;
                if ((userId == null || userId.equals(track.userId)) && inLon
                        && (latMin == null || lat >= latMin) && (latMax == null || lat <= latMax)) {
                    list.add(track);
                }
            }
            return page(r, list);
        });
        route("GET", "api/stream/private", r -> {
            User user = r.login();
            List<Track> list = new ArrayList<>();
            for (Track track : tracks.values()) {
                if (track.userId.equals(user.id)) {
                    list.add(track);
                }
            }
            return page(r, list);
        });

        // Subscriptions
        route("POST", "api/subscription/{id}", r -> {
            User user = r.login();
            User target = user(r.path("id"));
            if (target == user) {
                throw new ApiError(400, "subscription.self.error");
            }
            user.subscriptions.add(target.id);
            return new JSONObject();
        });
        route("DELETE", "api/subscription/{id}", r -> {
            User user = r.login();
            user.subscriptions.remove(user(r.path("id")).id);
            return new JSONObject();
        });

        // Notifications
        route("GET", "api/notificationType", r -> {
            User user = r.login();
            JSONArray items = new JSONArray();
            for (Map.Entry<String, String> type : notificationTypeIds.entrySet()) {
                boolean[] setting = user.notificationSetting(type.getKey());
                items.put(new JSONObject().put("id", type.getValue()).put("name", type.getKey())
                        .put("notificationBox", setting[0]).put("email", setting[1]));
            }
            return new JSONObject().put("notificationTypes", items);
        });
        route("POST", "api/notificationType", r -> {
            User user = r.login();
            String id = r.required("notificationTypes[0].id");
            for (Map.Entry<String, String> type : notificationTypeIds.entrySet()) {
                if (type.getValue().equals(id)) {
                    boolean[] setting = user.notificationSetting(type.getKey());
                    if (r.field("notificationTypes[0].notificationBox") != null) {
                        setting[0] = Boolean.parseBoolean(r.field("notificationTypes[0].notificationBox"));
                    }
                    if (r.field("notificationTypes[0].email") != null) {
                        setting[1] = Boolean.parseBoolean(r.field("notificationTypes[0].email"));
                    }
                    return new JSONObject();
                }
            }
            throw new ApiError(404, "notificationType.notFound.error");
        });
        // No caller reads the notifications, so none are kept
        route("GET", "api/notification", r -> {
            r.login();
            return new JSONObject();
        });
        route("POST", "api/notification/readAll", r -> {
            r.login();
            return new JSONObject();
        });

        // Connected accounts
        route("GET", "api/connect", r -> {
            JSONArray items = new JSONArray();
            for (Map.Entry<String, Connect> connect : r.login().connects.entrySet()) {
                items.put(new JSONObject().put("name", connect.getKey()).put("sharing", connect.getValue().sharing));
            }
            return new JSONObject().put("items", items);
        });
        route("POST", "api/connect/{name}", r -> {
            Connect connect = r.login().connects.get(r.path("name"));
            if (connect == null) {
                throw new ApiError(404, "connect.notFound.error");
            }
            if (r.field("sharing") != null) {
                connect.sharing = Boolean.parseBoolean(r.field("sharing"));
            }
            return new JSONObject();
        });
        route("POST", "api/connect/{name}/connect", r -> {
            User user = r.login();
            String name = r.path("name");
            String token = r.field("accessToken") != null ? r.field("accessToken") : r.field("authorizationCode");
            if (token == null) {
                throw new ApiError(400, "connect.token.error");
            }
            User owner = userByConnect(name, token);
            if (owner != null && owner != user) {
                throw new ApiError(400, "connect.alreadyUsed.error");
            }
            Connect connect = new Connect();
            connect.token = token;
            connect.secret = r.field("accessSecret");
            user.connects.put(name, connect);
            return new JSONObject();
        });
        route("POST", "api/connect/{name}/login", r -> {
            String name = r.path("name");
            User user = userByConnect(name, r.field("accessToken"));
            if (user == null) {
                // The stand-in cannot read a profile from the network to create an account
                throw new ApiError(400, name.toLowerCase(Locale.US) + ".permission.notGranted.error");
            }
            return r.openSession(user, true);
        });
    }

    // ---------------------------------------------------------------- account handlers

    private JSONObject register(Request r) throws Exception {
        String email = r.required("email").trim();
        String fullName = r.required("fullName").trim();
        String password = r.required("password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(400, "user_create_email_invalid_error");
        }
        if (fullName.length() < 3 || fullName.length() > 100) {
            throw new ApiError(400, "user_create_fullName_length_error");
        }
        if (password.length() < 8 || password.length() > 50) {
            throw new ApiError(400, "user_create_password_length_error");
        }
        if (userByEmail(email) != null) {
            throw new ApiError(400, "user_create_email_unique_error");
        }
        User user = new User();
        user.id = newId();
        user.email = email;
        user.fullName = fullName;
        user.password = password;
        user.timeZoneName = r.field("timeZoneName");
        user.localeName = r.exchange.getRequestHeaders().getFirst("Accept-Language");
        users.put(user.id, user);
        return new JSONObject();
    }

    private JSONObject login(Request r) throws Exception {
        User user = userByEmail(r.required("username"));
        if (user == null || !user.password.equals(r.field("password"))) {
            throw new ApiError(403, "login.error");
        }
        return r.openSession(user, Boolean.parseBoolean(r.field("remember")));
    }

    private JSONObject updateUser(Request r) throws Exception {
        User user = r.login();
        String password = r.field("password");
        if (password != null) {
            if (password.length() < 8 || password.length() > 50) {
                throw new ApiError(400, "user_update_password_length_error");
            }
            user.password = password;
        }
        String email = r.field("email");
        if (email != null && !email.trim().isEmpty()) {
            User other = userByEmail(email.trim());
            if (other != null && other != user) {
                throw new ApiError(400, "user_create_email_unique_error");
            }
            user.email = email.trim();
        }
        if (r.field("fullName") != null && !r.field("fullName").trim().isEmpty()) {
            user.fullName = r.field("fullName").trim();
        }
        if ("M".equals(r.field("sex")) || "F".equals(r.field("sex"))) {
            user.sex = r.field("sex");
        }
        Double weight = r.number("weight");
        if (weight != null && !weight.isNaN() && !weight.isInfinite()) {
            user.weight = weight;
        }
        if (r.field("description") != null) {
            user.description = emptyToNull(r.field("description"));
        }
        if (r.field("homePage") != null) {
            user.homePage = emptyToNull(r.field("homePage"));
        }
        Date birthDate = StringUtil.parseIsoDate(r.field("birthDate"));
        if (birthDate != null) {
            user.birthDate = birthDate.getTime();
        }
        if (emptyToNull(r.field("localeName")) != null) {
            user.localeName = r.field("localeName");
        }
        if (emptyToNull(r.field("timeZoneName")) != null) {
            user.timeZoneName = r.field("timeZoneName");
        }
        if (emptyToNull(r.field("unitSystemName")) != null) {
            user.unitSystemName = r.field("unitSystemName");
        }
        return new JSONObject();
    }

    // ---------------------------------------------------------------- track handlers

    private JSONObject createTrack(Request r) throws Exception {
        User user = r.login();
        Part data = r.file("data");
        JSONObject json;
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data.data))) {
            json = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new ApiError(400, "track.data.invalid.error");
        }
        JSONArray path = json.optJSONArray("path");
        if (path == null || path.length() == 0) {
            throw new ApiError(400, "track.data.empty.error");
        }
        Track track = new Track();
        track.id = newId();
        track.postId = newId();
        track.userId = user.id;
        track.activity = activity(json.optString("activity", "OTHER"));
        track.title = emptyToNull(json.isNull("title") ? null : json.optString("title"));
        track.mood = json.isNull("mood") ? null : json.optInt("mood");
        track.path = path;
        track.createDate = System.currentTimeMillis();
        compute(track, user);
        tracks.put(track.id, track);
        return new JSONObject().put("id", track.id);
    }

    private JSONObject updateTrack(Request r) throws Exception {
        Track track = ownTrack(r, "id");
        if (r.field("title") != null) {
            track.title = emptyToNull(r.field("title"));
        }
        if (r.field("description") != null) {
            track.description = emptyToNull(r.field("description"));
        }
        if (r.field("mood") != null) {
            try {
                track.mood = Integer.valueOf(r.field("mood"));
            } catch (NumberFormatException e) {
                throw new ApiError(400, "track.mood.invalid.error");
            }
        }
        if (r.field("activityName") != null && !r.field("activityName").equals(track.activity)) {
            track.activity = activity(r.field("activityName"));
            // Calories depend on the activity
            compute(track, users.get(track.userId));
        }
        return new JSONObject();
    }

    /**
     * Compute a track's figures from its path with the app's own geo classes.
     */
    private void compute(Track track, User user) throws JSONException {
        List<Point> points = new ArrayList<>();
        for (int i = 0; i < track.path.length(); i++) {
            JSONObject p = track.path.getJSONObject(i);
            Point point = new Point();
            point.setTime(p.getLong("t"));
            point.setLat(p.getDouble("l"));
            point.setLon(p.getDouble("n"));
            point.setEle(p.optDouble("e", 0));
            if (!p.isNull("s")) {
                point.setSpeed(p.getDouble("s"));
            }
            if (!p.isNull("d")) {
                point.setDilution(p.getDouble("d"));
            }
            points.add(point);
        }
        List<Point> sampled = new ArrayList<>();
        AggregateDataComputer computer = new AggregateDataComputer(sampled, new FixedIntervalSampler());
        JSONObject info = userInfo(user);
        CalorieComputation calories = new CalorieComputation(calorieComputer, track.activity,
                UserUtil.isMale(info), UserUtil.getWeight(info));
        JSONArray mapPath = new JSONArray();
        StringBuilder encoded = new StringBuilder();
        long[] previous = {0, 0};
        for (Point point : points) {
            // Same order as ComputationHelper.update
            calories.addPoint(point.getTime(), point.getSpeed());
            computer.addPoint(point);
            mapPath.put(new JSONObject().put("l", point.getLat()).put("n", point.getLon()));
            encodePolyline(encoded, previous, point.getLat(), point.getLon());
        }
        // The sampled points, framed by the first and last points of the path
        List<Point> simplified = new ArrayList<>(sampled);
        simplified.add(0, points.get(0));
        Point last = points.get(points.size() - 1);
        if (points.size() > 1 && (sampled.isEmpty() || sampled.get(sampled.size() - 1) != last)) {
            simplified.add(last);
        }
        JSONArray simplifiedPath = new JSONArray();
        for (Point point : simplified) {
            Double speed = point.getSpeed();
            simplifiedPath.put(new JSONObject().put("t", point.getTime()).put("e", number(point.getEle()))
                    .put("s", speed == null ? 0 : number(speed)));
        }

        double latitude = computer.getPlaceLatitude(), longitude = computer.getPlaceLongitude();
        JSONObject figures = new JSONObject();
        figures.put("recordDate", StringUtil.toIsoDate(computer.getRecordDate()));
        figures.put("placeLatitude", latitude);
        figures.put("placeLongitude", longitude);
        figures.put("placeName", String.format(Locale.US, "%.5f, %.5f", latitude, longitude));
        figures.put("placeNameShort", String.format(Locale.US, "%.2f, %.2f", latitude, longitude));
        figures.put("distance", number(computer.getDistance()));
        figures.put("duration", computer.getDuration());
        figures.put("activeDuration", computer.getActiveDuration());
        figures.put("averageSpeed", number(computer.getAverageSpeed()));
        figures.put("maximumSpeed", number(computer.getSpeedMax()));
        figures.put("altitudeMin", number(computer.getAltitudeMin()));
        figures.put("altitudeMax", number(computer.getAltitudeMax()));
        figures.put("ascent", number(computer.getAscent()));
        figures.put("calorie", Math.round(number(calories.getTotalCalorie())));
        figures.put("splitsKm", splitsJson(computer.getKmSplitList()));
        figures.put("splitsMile", splitsJson(computer.getMileSplitList()));
        figures.put("mapPath", mapPath);
        figures.put("simplifiedPath", simplifiedPath);
        figures.put("googleEncodedPath", encoded.toString());
        track.recordDate = computer.getRecordDate();
        track.figures = figures;
    }

    private static JSONArray splitsJson(List<Split> splits) throws JSONException {
        JSONArray array = new JSONArray();
        for (Split split : splits) {
            array.put(new JSONObject().put("index", split.getIndex())
                    .put("averagePace", number(split.getAveragePace())));
        }
        return array;
    }

    /**
     * Append one point to a Google encoded polyline; previous holds the last point in 1e-5 degrees.
     */
    private static void encodePolyline(StringBuilder out, long[] previous, double latitude, double longitude) {
        long lat = Math.round(latitude * 1e5), lon = Math.round(longitude * 1e5);
        for (long delta : new long[] {lat - previous[0], lon - previous[1]}) {
            long value = delta < 0 ? ~(delta << 1) : delta << 1;
            while (value >= 0x20) {
                out.append((char) ((0x20 | (value & 0x1f)) + 63));
                value >>= 5;
            }
            out.append((char) (value + 63));
        }
        previous[0] = lat;
        previous[1] = lon;
    }

    // ---------------------------------------------------------------- JSON views

    private JSONObject userSummary(String userId) throws JSONException {
        User user = users.get(userId);
        JSONObject json = new JSONObject().put("id", user.id).put("fullName", user.fullName);
        if (user.profileDocumentId != null) {
            json.put("profileSmallDocument", documentJson(user.profileDocumentId));
        }
        return json;
    }

    private JSONObject userPublic(User user) throws JSONException {
        JSONObject json = userSummary(user.id);
        json.put("description", user.description == null ? JSONObject.NULL : user.description);
        json.put("homePage", user.homePage == null ? JSONObject.NULL : user.homePage);
        long distance = 0, duration = 0, trackCount = 0;
        Map<String, Integer> activityCount = new HashMap<>();
        String preferred = null;
        for (Track track : tracks.values()) {
            if (track.userId.equals(user.id)) {
                trackCount++;
                distance += track.figures.optLong("distance");
                duration += track.figures.optLong("duration");
                Integer count = activityCount.get(track.activity);
                activityCount.put(track.activity, count == null ? 1 : count + 1);
                if (preferred == null || activityCount.get(track.activity) >= activityCount.get(preferred)) {
                    preferred = track.activity;
                }
            }
        }
        json.put("stats", new JSONObject().put("distance", distance).put("duration", duration).put("trackCount", trackCount));
        if (preferred != null) {
            json.put("preferredActivity", new JSONObject().put("name", preferred));
        }
        return json;
    }

    private JSONObject userInfo(User user) throws JSONException {
        JSONObject json = userPublic(user);
        json.put("anonymous", false);
        if (user.profileDocumentId != null) {
            json.put("profileBigDocument", documentJson(user.profileDocumentId));
        }
        json.put("email", user.email);
        json.putOpt("sex", user.sex);
        json.putOpt("lastWeight", user.weight);
        json.putOpt("birthDate", user.birthDate);
        json.put("locale", new JSONObject().putOpt("name", user.localeName));
        json.put("timeZone", new JSONObject().putOpt("name", user.timeZoneName));
        json.put("unitSystem", new JSONObject().putOpt("name", user.unitSystemName));
        JSONArray subscriptions = new JSONArray();
        for (String userId : user.subscriptions) {
            subscriptions.put(new JSONObject().put("user", userSummary(userId)));
        }
        json.put("subscriptions", subscriptions);
        // Place of the user's last recorded track
        Track last = null;
        for (Track track : tracks.values()) {
            if (track.userId.equals(user.id) && (last == null || track.recordDate >= last.recordDate)) {
                last = track;
            }
        }
        if (last != null) {
            json.put("last_latitude", last.figures.getDouble("placeLatitude"));
            json.put("last_longitude", last.figures.getDouble("placeLongitude"));
        }
        return json;
    }

    private JSONObject trackJson(Track track, boolean full) throws JSONException {
        JSONObject json = new JSONObject(track.figures, full ? names(track.figures)
                : new String[] {"placeLatitude", "placeLongitude", "placeNameShort", "distance", "duration", "ascent",
                        "googleEncodedPath"});
        json.put("id", track.id);
        json.put("activity", new JSONObject().put("name", track.activity));
        json.put("title", track.title == null ? JSONObject.NULL : track.title);
        json.put("mood", track.mood == null ? JSONObject.NULL : track.mood);
        json.put("commentCount", track.comments.size());
        json.put("mediaCount", track.media.size());
        json.put("likeCount", track.likes.size());
        if (full) {
            json.put("user", userSummary(track.userId));
            json.put("description", track.description == null ? JSONObject.NULL : track.description);
            JSONArray likes = new JSONArray();
            for (String userId : track.likes) {
                likes.put(new JSONObject().put("user", userSummary(userId)));
            }
            json.put("likes", likes);
        }
        return json;
    }

    private JSONObject postJson(Track track) throws JSONException {
        return new JSONObject().put("id", track.postId).put("createDate", StringUtil.toIsoDate(track.createDate))
                .put("user", userSummary(track.userId)).put("track", trackJson(track, false));
    }

    private JSONObject commentJson(Comment comment) throws JSONException {
        return new JSONObject().put("id", comment.id).put("text", comment.text)
                .put("createDate", StringUtil.toIsoDate(comment.createDate)).put("user", userSummary(comment.userId));
    }

    private JSONObject mediaJson(Media media) throws JSONException {
        return new JSONObject().put("id", media.id)
                .put("smallDocument", documentJson(media.documentId))
                .put("bigDocument", documentJson(media.documentId));
    }

    private static JSONObject documentJson(String id) throws JSONException {
        return new JSONObject().put("id", id);
    }

    private JSONObject page(Request r, List<Track> list) throws Exception {
        Double count = r.number("count"), page = r.number("page");
        int size = count == null ? 20 : count.intValue(), number = page == null ? 1 : page.intValue();
        if (size < 1 || number < 1) {
            throw new ApiError(400, "paging.error");
        }
        // Newest first
        Collections.reverse(list);
        JSONArray items = new JSONArray();
        for (int i = (number - 1) * size; i < list.size() && i < number * size; i++) {
            items.put(postJson(list.get(i)));
        }
        return new JSONObject().put("items", items).put("total", list.size()).put("page", number).put("count", size);
    }

    // ---------------------------------------------------------------- lookups

    private User user(String id) throws ApiError {
        User user = users.get(id);
        if (user == null) {
            throw new ApiError(404, "user.notFound.error");
        }
        return user;
    }

    private User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    private User userByConnect(String name, String token) {
        for (User user : users.values()) {
            Connect connect = user.connects.get(name);
            if (token != null && connect != null && token.equals(connect.token)) {
                return user;
            }
        }
        return null;
    }

    private Track track(String id) throws ApiError {
        Track track = tracks.get(id);
        if (track == null) {
            throw new ApiError(404, "track.notFound.error");
        }
        return track;
    }

    /**
     * The track named by a path parameter, when the logged-in user owns it.
     */
    private Track ownTrack(Request r, String idParam) throws ApiError {
        User user = r.login();
        Track track = track(r.path(idParam));
        if (!track.userId.equals(user.id)) {
            throw new ApiError(403, "track.forbidden.error");
        }
        return track;
    }

    private String activity(String name) throws ApiError {
        if (!activityNames.contains(name)) {
            throw new ApiError(400, "activity.unknown.error");
        }
        return name;
    }

    private long lastUse(User user, String activity) {
        long date = 0;
        for (Track track : tracks.values()) {
            if (track.userId.equals(user.id) && track.activity.equals(activity)) {
                date = Math.max(date, track.recordDate);
            }
        }
        return date;
    }

    private Document storeDocument(User user, Part part) throws ApiError {
        if (part.data.length == 0) {
            throw new ApiError(400, "document.empty.error");
        }
        Document document = new Document();
        document.id = newId();
        document.userId = user.id;
        document.data = part.data;
        byte[] d = part.data;
        document.contentType = d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8 ? "image/jpeg"
                : d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G' ? "image/png"
                : part.contentType != null ? part.contentType : "application/octet-stream";
        documents.put(document.id, document);
        return document;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern.split("/"), handler));
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        String contentType = "application/json; charset=utf-8";
        try {
            Request request = new Request(exchange);
            // The raw target, since a doubled slash ("//document/1") would read as an authority
            String[] segments = exchange.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("/+", "/").replaceAll("^/|/$", "").split("/");
            Route route = null;
            boolean pathFound = false;
            for (Route candidate : routes) {
                if (candidate.matches(segments, request.pathParams)) {
                    pathFound = true;
                    if (candidate.method.equals(exchange.getRequestMethod())) {
                        route = candidate;
                        break;
                    }
                }
                request.pathParams.clear();
            }
            if (route == null) {
                throw new ApiError(pathFound ? 405 : 404, "resource.notFound.error");
            }
            JSONObject json;
            synchronized (this) {
                String userId = sessions.get(request.cookie(COOKIE));
                request.user = userId == null ? null : users.get(userId);
                json = route.handler.handle(request);
            }
            if (request.setCookie != null) {
                exchange.getResponseHeaders().add("Set-Cookie", request.setCookie);
            }
            if (json == null) {
                body = request.bytes;
                contentType = request.contentType;
            } else {
                body = json.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.status;
            body = e.json().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            body = new ApiError(500, String.valueOf(e)).json().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private interface Handler {
        JSONObject handle(Request request) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] pattern;
        final Handler handler;

        Route(String method, String[] pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }

        boolean matches(String[] segments, Map<String, String> params) throws IOException {
            if (segments.length != pattern.length) {
                return false;
            }
            for (int i = 0; i < pattern.length; i++) {
                if (pattern[i].startsWith("{")) {
                    params.put(pattern[i].substring(1, pattern[i].length() - 1), URLDecoder.decode(segments[i], "UTF-8"));
                } else if (!pattern[i].equals(segments[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * One HTTP request: path parameters, query, form fields or multipart parts, session user.
     */
    private final class Request {
        final HttpExchange exchange;
        final Map<String, String> pathParams = new HashMap<>();
        final Map<String, String> query;
        final Map<String, String> form = new HashMap<>();
        final Map<String, Part> parts = new HashMap<>();
        User user;
        String setCookie;
        byte[] bytes;
        String contentType;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            query = parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            } else if (type != null && type.startsWith("multipart/")) {
                parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            }
        }

        String path(String name) {
            return pathParams.get(name);
        }

        String field(String name) {
            return form.get(name);
        }

        String required(String name) throws ApiError {
            String value = form.get(name);
            if (value == null) {
                throw new ApiError(400, name + ".required.error");
            }
            return value;
        }

        Double number(String name) throws ApiError {
            String value = form.containsKey(name) ? form.get(name) : query.get(name);
            try {
                return value == null ? null : Double.valueOf(value);
            } catch (NumberFormatException e) {
                throw new ApiError(400, name + ".invalid.error");
            }
        }

        Part file(String name) throws ApiError {
            Part part = parts.get(name);
            if (part == null) {
                throw new ApiError(400, name + ".required.error");
            }
            return part;
        }

        String cookie(String name) {
            List<String> headers = exchange.getRequestHeaders().get("Cookie");
            if (headers != null) {
                for (String header : headers) {
                    for (String cookie : header.split(";")) {
                        String[] pair = cookie.trim().split("=", 2);
                        if (pair.length == 2 && pair[0].equals(name)) {
                            return pair[1];
                        }
                    }
                }
            }
            return null;
        }

        User login() throws ApiError {
            if (user == null) {
                throw new ApiError(401, "login.required.error");
            }
            return user;
        }

        /**
         * Start a session for a user; a remembered one outlives the app's process. Returns the
         * empty answer of a login.
         */
        JSONObject openSession(User user, boolean remember) {
            String token = newId();
            sessions.put(token, user.id);
            setCookie = COOKIE + "=" + token + "; Path=/; HttpOnly" + (remember ? "; Max-Age=" + 60 * 60 * 24 * 30 : "");
            return new JSONObject();
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] headerSeparator = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int position = indexOf(body, delimiter, 0);
            while (position >= 0) {
                int start = position + delimiter.length + 2;
                int next = indexOf(body, delimiter, start);
                int headersEnd = indexOf(body, headerSeparator, start);
                if (next < 0 || headersEnd < 0 || headersEnd > next) {
                    break;
                }
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                Part part = new Part();
                part.data = Arrays.copyOfRange(body, headersEnd + headerSeparator.length, next - 2);
                for (String header : headers.split("\r\n")) {
                    String lower = header.toLowerCase(Locale.US);
                    if (lower.startsWith("content-type:")) {
                        part.contentType = header.substring(13).trim();
                    } else if (lower.startsWith("content-disposition:")) {
                        part.name = header.replaceAll(".*[; ]name=\"([^\"]*)\".*", "$1");
                    }
                }
                parts.put(part.name, part);
                position = next;
            }
        }
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] keyValue = pair.split("=", 2);
                map.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        return map;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- small helpers

    private static String newId() {
        return UUID.randomUUID().toString();
    }

    private static String emptyToNull(String text) {
        return text == null || text.trim().isEmpty() ? null : text;
    }

    private static double number(double value) {
        return Double.isNaN(value) || Double.isInfinite(value) ? 0 : value;
    }

    private static String[] names(JSONObject json) {
        List<String> names = new ArrayList<>();
        for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            names.add(keys.next());
        }
        return names.toArray(new String[0]);
    }

    // ---------------------------------------------------------------- model

    private static final class ApiError extends Exception {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }

        String json() {
            try {
                return new JSONObject().put("message", getMessage()).toString();
            } catch (JSONException e) {
                return "{}";
            }
        }
    }

    private static final class Part {
        String name;
        String contentType;
        byte[] data;
    }

    private static final class User {
        String id;
        String email;
        String password;
        String fullName;
        String sex;
        Double weight;
        Long birthDate;
        String description;
        String homePage;
        String localeName;
        String timeZoneName;
        String unitSystemName;
        String profileDocumentId;
        final Set<String> subscriptions = new LinkedHashSet<>();
        final Map<String, boolean[]> notificationSettings = new HashMap<>();
        final Map<String, Connect> connects = new LinkedHashMap<>();

        /**
         * Box and e-mail flags of a notification type; box only until the user changes it.
         */
        boolean[] notificationSetting(String type) {
            if (!notificationSettings.containsKey(type)) {
                notificationSettings.put(type, new boolean[] {true, false});
            }
            return notificationSettings.get(type);
        }
    }

    private static final class Connect {
        String token;
        String secret;
        boolean sharing = true;
    }

    private static final class Document {
        String id;
        String userId;
        String contentType;
        byte[] data;
    }

    private static final class Track {
        String id;
        String postId;
        String userId;
        String activity;
        String title;
        String description;
        Integer mood;
        long recordDate;
        long createDate;
        JSONArray path;
        JSONObject figures;
        final List<Comment> comments = new ArrayList<>();
        final Set<String> likes = new LinkedHashSet<>();
        final List<Media> media = new ArrayList<>();
    }

    private static final class Comment {
        String id;
        String userId;
        String text;
        long createDate;
    }

    private static final class Media {
        String id;
        String documentId;
    }
}
