/*
 * Stand-in for the two outside servers that the app calls and that cannot be reached here: the
 * realtime bus site www.bjbus.com and the map direction service api.map.baidu.com. It answers as
 * an HTTP proxy on 127.0.0.1 (the app reaches it through http.proxyHost / http.proxyPort, its URLs
 * unchanged), routes by host and computes every answer from stubs/standin-data.txt.
 *
 * Run from the project folder: java stubs/StandInServer.java PORT   (0 takes any free port)
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;

public class StandInServer {
    /** The realtime page draws its stops this many px apart; a bus marker's "top" counts in them. */
    static final int BUS_STATION_LENGTH = 61;

    /** direction_id: the stops (numbered from 1, as in station_list) that have a bus now. */
    static final Map<String, List<Integer>> buses = new HashMap<>();
    /** place name: {lng, lat}, in file order. */
    static final Map<String, String[]> places = new LinkedHashMap<>();
    /** line name: its stops in order; a line runs both ways. */
    static final Map<String, List<String>> lines = new LinkedHashMap<>();
    /** Session values that the realtime page has set. */
    static final Set<String> sessions = Collections.synchronizedSet(new HashSet<>());

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/standin-data.txt"))) {
            String[] f = line.trim().split("\\s+");
            List<String> rest = new ArrayList<>(List.of(f).subList(Math.min(2, f.length), f.length));
            switch (f[0]) {
                case "bus":
                    List<Integer> stops = new ArrayList<>();
                    for (String stop : rest) stops.add(Integer.parseInt(stop));
                    buses.put(f[1], stops);
                    break;
                case "place":
                    places.put(f[1], rest.toArray(new String[0]));
                    break;
                case "line":
                    lines.put(f[1], rest);
                    break;
            }
        }
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("StandInServer listening on 127.0.0.1:" + server.getLocalPort());
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> handle(socket)).start();
        }
    }

    static void handle(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            // GET http://host/path?query HTTP/1.1 - the query may hold raw UTF-8 and '|'
            String requestLine = readLine(in);
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            String target = requestLine.substring(requestLine.indexOf(' ') + 1, requestLine.lastIndexOf(' '));
            String hostAndPath = target.substring(target.indexOf("//") + 2);
            String host = hostAndPath.substring(0, hostAndPath.indexOf('/'));
            String path = hostAndPath.substring(host.length());
            Map<String, String> params = new HashMap<>();
            int q = path.indexOf('?');
            if (q >= 0) {
                for (String pair : path.substring(q + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
                path = path.substring(0, q);
            }
            OutputStream out = s.getOutputStream();
            if (host.equals("www.bjbus.com") && path.equals("/RTBus/app/c.html")) {
                String session = UUID.randomUUID().toString().replace("-", "");
                sessions.add(session);
                respond(out, "200 OK", "text/html", "Set-Cookie: PHPSESSID=" + session + "; path=/\r\n",
                        "<html><body>实时公交</body></html>");
            } else if (host.equals("www.bjbus.com") && path.equals("/RTBus/server/ajax_get_bus_data.php")) {
                if (hasSession(headers.get("cookie"))) {
                    respond(out, "200 OK", "application/json", "", busData(params.get("lds")));
                } else {
                    respond(out, "403 Forbidden", "text/plain", "", "no session");
                }
            } else if (host.equals("api.map.baidu.com") && path.equals("/direction/v1")) {
                String origin = params.get("origin"), destination = params.get("destination");
                // Any mode other than transit, walking included, gets the driving answer in this
                // stub, whereas the Baidu service plans walking routes for mode=walking.
                respond(out, "200 OK", "application/json", "", "transit".equals(params.get("mode"))
                        ? transit(origin, destination) : driving(origin, destination));
            } else {
                respond(out, "404 Not Found", "text/plain", "", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n' && b != -1; b = in.read()) {
            if (b != '\r') line.write(b);
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    static void respond(OutputStream out, String status, String type, String extraHeaders, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "; charset=utf-8\r\nContent-Length: "
                + bytes.length + "\r\nConnection: close\r\n" + extraHeaders + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
    }

    static boolean hasSession(String cookie) {
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv[0].equals("PHPSESSID") && kv.length == 2 && sessions.contains(kv[1])) return true;
            }
        }
        return false;
    }

    /** lds = direction_id|station: the buses of that direction, and how far the nearest one before the station is. */
    static String busData(String lds) {
        String[] p = lds.split("\\|");
        int station = Integer.parseInt(p[1]);
        StringBuilder markers = new StringBuilder();
        int nearest = 0;
        for (int stop : buses.getOrDefault(p[0], Collections.emptyList())) {
            markers.append("<i class=\\\"busc\\\" style=\\\"top:").append((stop - 1) * BUS_STATION_LENGTH).append("px;\\\"><\\/i>");
            if (stop <= station) nearest = Math.max(nearest, stop);
        }
        String tip = nearest == 0 ? "<span>暂无车辆</span>&nbsp;请耐心等候"
                : "<span>最近一辆车</span>&nbsp;距此站还有<span>" + (station - nearest) + "</span>站";
        return "{\"gj_vcontent\":\"<div class=\\\"gj_info_content\\\" clstag=\\\"" + lds + "\\\">" + tip
                + "<\\/div><\\/div>\",\"html\":\"" + markers + "\"}";
    }

    static String place(String name) {
        String[] lngLat = places.get(name);
        return "{\"name\":\"" + name + "\",\"location\":{\"lng\":" + lngLat[0] + ",\"lat\":" + lngLat[1] + "}}";
    }

    /** The places whose names contain the text; content is left out where there is none. */
    static String candidates(String text) {
        StringJoiner content = new StringJoiner(",");
        for (String name : places.keySet()) {
            if (name.contains(text)) content.add(place(name));
        }
        return content.length() == 0 ? "{}" : "{\"content\":[" + content + "]}";
    }

    static String driving(String origin, String destination) {
        if (places.containsKey(origin) && places.containsKey(destination)) {
            return "{\"status\":0,\"type\":2,\"result\":{\"origin\":" + place(origin) + ",\"destination\":" + place(destination) + "}}";
        }
        return "{\"status\":0,\"type\":1,\"result\":{\"origin\":" + candidates(origin) + ",\"destination\":" + candidates(destination) + "}}";
    }

    static String step(int type, String instruction, String vehicle) {
        return "[{\"type\":" + type + ",\"stepInstruction\":\"" + instruction + "\"" + vehicle + "}]";
    }

    static String walk(String to) {
        return step(5, "步行至" + to, "");
    }

    static String ride(String line, String from, String to) {
        List<String> stops = lines.get(line);
        int count = Math.abs(stops.indexOf(to) - stops.indexOf(from));
        return step(3, "乘坐" + line + ",经过" + count + "站,到达" + to, ",\"vehicle\":{\"name\":\"" + line
                + "\",\"stop_num\":" + count + ",\"start_name\":\"" + from + "\",\"end_name\":\"" + to + "\"}");
    }

    /** Origin and destination are "name" or "name|lat,lng": each line from one to the other, then each change between two lines. */
    static String transit(String origin, String destination) {
        String from = origin.split("\\|")[0], to = destination.split("\\|")[0];
        StringJoiner routes = new StringJoiner(",");
        for (Map.Entry<String, List<String>> line : lines.entrySet()) {
            if (line.getValue().contains(from) && line.getValue().contains(to)) {
                routes.add(route(walk(from), ride(line.getKey(), from, to), walk("终点")));
            }
        }
        for (Map.Entry<String, List<String>> first : lines.entrySet()) {
            for (Map.Entry<String, List<String>> second : lines.entrySet()) {
                List<String> a = first.getValue(), b = second.getValue();
                if (!a.contains(from) || a.contains(to) || !b.contains(to) || b.contains(from)) continue;
                for (String stop : a) {
                    if (b.contains(stop)) {
                        routes.add(route(walk(from), ride(first.getKey(), from, stop), ride(second.getKey(), stop, to), walk("终点")));
                        break;
                    }
                }
            }
        }
        return "{\"status\":0,\"type\":2,\"result\":{\"routes\":[" + routes + "]}}";
    }

    static String route(String... steps) {
        return "{\"scheme\":[{\"steps\":[" + String.join(",", steps) + "]}]}";
    }
}
