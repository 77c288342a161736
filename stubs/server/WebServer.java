// Stand-in for the app's web server, which can't be had here: an HTTP server on localhost answering only the
// app's calls from a data folder: users.properties (name=password,type) and graphics/<category>/<name>.png.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import static java.nio.charset.StandardCharsets.UTF_8;

public class WebServer {
    /** name=password,type */
    public final Properties users = new Properties();
    public final List<Map<String, String>> upgrades = new ArrayList<>();
    public final Map<String, List<Map<String, String>>> messages = new HashMap<>();
    private final File data;

    public WebServer(File data, int port) throws IOException {
        this.data = data;
        try (FileReader reader = new FileReader(new File(data, "users.properties"))) {
            users.load(reader);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** java -cp target/classes server.WebServer <data folder> <port> */
    public static void main(String[] args) throws IOException {
        new WebServer(new File(args[0]), Integer.parseInt(args[1]));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        int status = 200;
        byte[] body;
        try {
            if (path.startsWith("graphics/")) {
                body = Files.readAllBytes(new File(data, path).toPath());
            } else {
                Map<String, String> request = new HashMap<>();
                for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                    String[] value = pair.split("=", 2);
                    request.put(value[0], URLDecoder.decode(value[value.length - 1], UTF_8));
                }
                body = answer(path, request).getBytes(UTF_8);
            }
        } catch (Exception e) {
            status = 403;
            body = String.valueOf(e.getMessage()).getBytes(UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private String answer(String api, Map<String, String> request) throws Exception {
        if (api.equals("check-user")) {
            return user(request);
        } else if (api.equals("get-instances")) {
            String folder = "graphics/" + request.get("category") + "/";
            File[] files = new File(data, folder).listFiles();
            if (files == null) {
                return "";
            }
            Arrays.sort(files);
            StringBuilder lines = new StringBuilder();
            for (File file : files) {
                lines.append("name=").append(encode(file.getName().replaceFirst("\\.png$", "")))
                        .append("&avatar=").append(encode(folder + file.getName())).append('\n');
            }
            return lines.toString();
        } else if (api.equals("send-message")) {
            user(request);
            messages.computeIfAbsent(request.get("target"), target -> new ArrayList<>()).add(request);
            System.out.println("MESSAGE to " + request.get("target") + ": " + request.get("subject") + "\n"
                    + request.get("message"));
            return "";
        } else if (api.equals("upgrade-user")) {
            user(request);
            upgrades.add(request);
            if (Boolean.parseBoolean(request.get("subscription"))) {
                users.setProperty(request.get("user"), request.get("password") + "," + request.get("userType"));
            }
            return user(request);
        }
        throw new Exception("Unknown call: " + api);
    }

    /** The user the request names, as a reply; an unknown user or a wrong password is refused. */
    private String user(Map<String, String> request) throws Exception {
        String entry = users.getProperty(request.get("user"));
        if (entry == null) {
            throw new Exception("Unknown user");
        }
        String[] user = entry.split(",");
        if (!user[0].equals(request.get("password"))) {
            throw new Exception("Invalid password");
        }
        return "user=" + encode(request.get("user")) + "&type=" + encode(user[1]);
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, UTF_8);
    }
}
