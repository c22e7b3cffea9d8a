/*
 * Stand-in for the training group's forum at http://forum.example, which can't be had here. It
 * holds its users, topics and posts in memory, checks credentials, keeps sessions, renders the
 * pages that the app reads from that data on every request and stores the replies posted to it.
 * Start it with `java stubs/forum/ForumServer.java`: it listens on port 80 of this machine, and
 * stubs/hosts points forum.example there.
 */
package forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ForumServer {

    public static final String BASE = "http://forum.example";
    public static final String SESSION_COOKIE = "forum_sid";
    public static final String USER_DATA_COOKIE = "forum_data";
    public static final String SECTION = "/f8-sezione-addestramento";
    public static final int ATTENDANCE_TOPIC = 2302;

    record User(String id, String username, String nome, String password, Color color) {}

    record Post(String userId, String time, String html) {}

    record Topic(int id, String slug, String titolo, String descrizione, boolean locked, boolean inSection,
            List<Post> posts) {}

    /**
     * Users, topics, posts and sessions live only in these static maps, so a restart drops every
     * reply and logs everyone out, whereas a live forum keeps them in its own store.
     */
    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<Integer, Topic> topics = new LinkedHashMap<>();
    private static final Map<String, String> sessions = new HashMap<>();
    private static HttpServer server;

    static {
        user("7", "mario", "Mario Rossi", "mario77", new Color(0x1E88E5));
        user("12", "luca", "Luca Bianchi", "luca2014", new Color(0x43A047));
        user("153", "giulia", "Giulia Verdi", "verdi+153 &#", new Color(0x8E24AA));
        topic(2401, "allenamento-sabato-10-maggio", "Allenamento sabato 10 maggio",
                "Campo sportivo, ore 15:00", false,
                post("7", "Allenamento sabato 10 maggio al campo sportivo, ore 15:00. Confermate la partecipazione."),
                post("7", "Ok"), post("12", "Presente"), post("153", "Assente per lavoro"),
                post("7", "Negativo, ho un impegno"));
        topic(2402, "esercitazione-notturna-24-maggio", "Esercitazione notturna 24 maggio",
                "Ritrovo in sede alle 21:00", false,
                post("153", "Esercitazione notturna sabato 24 maggio, ritrovo in sede alle 21:00."),
                post(null, "Posso venire anch'io come ospite?"), post("7", "Ok, ci sar\u00f2"));
        topic(2380, "esercitazione-26-aprile", "Esercitazione 26 aprile", "Argomento chiuso", true,
                post("7", "Esercitazione di sabato 26 aprile al lago."), post("12", "Presente"),
                post("153", "Presente"));
        topics.put(ATTENDANCE_TOPIC, new Topic(ATTENDANCE_TOPIC, "elenco-presenze-per-l-anno-2014-agli-allenamenti-ed-eventi",
                "Elenco presenze per l'anno 2014 agli allenamenti ed eventi", "Elenco presenze", true, false,
                new ArrayList<>(List.of(new Post("7", "01/01/2014 10:00", null),
                        post("7", "L'elenco si aggiorna dopo ogni allenamento.")))));
    }

    private static void user(String id, String username, String nome, String password, Color color) {
        users.put(id, new User(id, username, nome, password, color));
    }

    private static Post post(String userId, String text) {
        // Every seeded post carries the same fixed timestamp, where a live forum records the time
        // each post was written.
        return new Post(userId, "10/05/2014 18:00", escape(text));
    }

    private static void topic(int id, String slug, String titolo, String descrizione, boolean locked, Post... posts) {
        topics.put(id, new Topic(id, slug, titolo, descrizione, locked, true, new ArrayList<>(List.of(posts))));
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Forum stand-in listening on port 80");
    }

    /** Starts the server on port 80 once; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(80), 0);
        server.createContext("/", ForumServer::handle);
        server.start();
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
        User user = users.get(sessions.get(cookie(exchange, SESSION_COOKIE)));
        Matcher m;
        if (path.equals("/login")) {
            query.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                    StandardCharsets.UTF_8));
            login(exchange, query.get("username"), query.get("password"));
        } else if (path.equals(SECTION)) {
            send(exchange, 200, page("Sezione addestramento", section()));
        } else if ((m = Pattern.compile("/u(\\d+)(stats)?").matcher(path)).matches() && users.containsKey(m.group(1))) {
            send(exchange, 200, page("Profilo", profile(users.get(m.group(1)))));
        } else if ((m = Pattern.compile("/t(\\d+)-.*").matcher(path)).matches()
                && topics.containsKey(Integer.parseInt(m.group(1)))) {
            Topic topic = topics.get(Integer.parseInt(m.group(1)));
            send(exchange, 200, page(topic.titolo(), topicBody(topic, user)));
        } else if (path.equals("/post") && exchange.getRequestMethod().equals("POST")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            send(exchange, 200, reply(user, params(body, StandardCharsets.ISO_8859_1)));
        } else if ((m = Pattern.compile("/avatars/(\\d+)\\.png").matcher(path)).matches() && users.containsKey(m.group(1))) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            g.setColor(users.get(m.group(1)).color());
            g.fillRect(0, 0, 64, 64);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            send(exchange, 200, png.toByteArray());
        } else {
            send(exchange, 404, page("Errore", "<p>Pagina non trovata</p>"));
        }
    }

    private static void login(HttpExchange exchange, String username, String password) throws IOException {
        for (User u : users.values()) {
            if (u.username().equals(username) && u.password().equals(password)) {
                String sid = UUID.randomUUID().toString().replace("-", "");
                sessions.put(sid, u.id());
                String data = "a:2:{s:11:\"autologinid\";s:0:\"\";s:6:\"userid\";s:" + u.id().length() + ":\""
                        + u.id() + "\";}";
                exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + sid + "; path=/");
                exchange.getResponseHeaders().add("Set-Cookie",
                        USER_DATA_COOKIE + "=" + URLEncoder.encode(data, StandardCharsets.UTF_8) + "; path=/");
                send(exchange, 200, page("Accesso", "<p>Accesso eseguito come " + escape(u.nome()) + "</p>"));
                return;
            }
        }
        send(exchange, 200, page("Accesso", "<form id=\"login\"><p>Nome utente o password errati</p></form>"));
    }

    private static String section() {
        StringBuilder html = new StringBuilder("<div class=\"announcement\">");
        for (Topic t : topics.values()) {
            if (!t.inSection()) {
                continue;
            }
            Post last = t.posts().get(t.posts().size() - 1);
            html.append("<div class=\"mobile_item\"><a href=\"").append(href(t)).append("\" class=\"folder")
                    .append(t.locked() ? " folder_locked" : "").append("\"><span class=\"mobile_subtitle\">")
                    .append(escape(t.titolo())).append("</span></a><div class=\"mobile_comment\">")
                    .append(escape(t.descrizione())).append("</div><div class=\"mobile_comment\">Ultimo messaggio di ")
                    .append(escape(users.get(last.userId()).nome())).append(", ").append(last.time())
                    .append("</div></div>");
        }
        return html.append("</div>").toString();
    }

    private static String profile(User u) {
        int messages = 0;
        for (Topic t : topics.values()) {
            for (Post p : t.posts()) {
                messages += u.id().equals(p.userId()) ? 1 : 0;
            }
        }
        return "<h1 class=\"page-title\">Profilo di <strong>" + escape(u.username()) + "</strong></h1>"
                + "<div id=\"profile-advanced-right\"><img src=\"" + BASE + "/avatars/" + u.id() + ".png\"></div>"
                + "<div id=\"cp-main\"><dl><dt>Nome</dt><dd>" + escape(u.nome()) + "</dd><dt>Messaggi</dt><dd>"
                + messages + "</dd></dl></div>";
    }

    private static String topicBody(Topic topic, User user) {
        StringBuilder html = new StringBuilder();
        for (Post p : topic.posts()) {
            // a guest's post has no author: its profile shows a name and no links
            User author = users.getOrDefault(p.userId(), new User(null, null, "Ospite", null, null));
            html.append("<div class=\"post\"><div class=\"postbody\"><p class=\"author\">da ")
                    .append(escape(author.nome())).append(" il ").append(p.time())
                    .append("</p><div class=\"content\">").append(p.html() != null ? p.html() : attendance())
                    .append("</div></div><div class=\"postprofile\">");
            if (author.id() == null) {
                html.append("<span>").append(escape(author.nome())).append("</span></div></div>");
                continue;
            }
            html.append("<a href=\"/u").append(author.id())
                    .append("\"><img src=\"").append(BASE).append("/avatars/").append(author.id())
                    .append(".png\"></a><a href=\"/u").append(author.id()).append("\">").append(escape(author.nome()))
                    .append("</a></div></div>");
        }
        if (user != null && !topic.locked()) {
            html.append("<form id=\"quick_reply\" action=\"/post\" method=\"post\">")
                    .append("<input type=\"hidden\" name=\"t\" value=\"").append(topic.id()).append("\">")
                    .append("<input type=\"hidden\" name=\"mode\" value=\"reply\">")
                    .append("<textarea name=\"message\"></textarea></form>");
        }
        return html.toString();
    }

    /** The attendance list: one line a user, with the number of their answers that say "presente". */
    private static String attendance() {
        List<String> lines = new ArrayList<>();
        for (User u : users.values()) {
            int count = 0;
            for (Topic t : topics.values()) {
                for (Post p : t.posts()) {
                    boolean present = t.inSection() && u.id().equals(p.userId())
                            && p.html().toLowerCase().contains("presente");
                    count += present ? 1 : 0;
                }
            }
            lines.add("[" + u.id() + "] " + escape(u.nome()) + ": " + count);
        }
        return "<span>" + String.join("<br />", lines) + "</span>";
    }

    private static String reply(User user, Map<String, String> form) {
        if (user == null) {
            return page("Accesso", "<form id=\"login\"><p>Devi effettuare l'accesso</p></form>");
        }
        Topic topic = topics.get(Integer.valueOf(form.getOrDefault("t", "0")));
        String message = form.getOrDefault("message", "").trim();
        String answer;
        if (topic == null || topic.locked()) {
            answer = "Questo argomento \u00e8 chiuso: non puoi rispondere.";
        } else if (message.isEmpty()) {
            answer = "Il messaggio \u00e8 vuoto.";
        } else {
            // A reply also gets a fixed timestamp rather than the time it arrives.
            topic.posts().add(new Post(user.id(), "24/05/2014 20:00", escape(message)));
            return page("Informazione", "<div id=\"page-body\"><p class=\"message_text\">"
                    + "Il tuo messaggio \u00e8 stato inserito con successo. <a href=\"" + href(topic) + "\">Torna</a></p></div>");
        }
        return page("Errore", "<div id=\"page-body\"><p class=\"message_text\">" + answer + "</p></div>");
    }

    private static String href(Topic t) {
        return "/t" + t.id() + "-" + t.slug();
    }

    private static String page(String title, String content) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body><div id=\"main-content\">" + content + "</div></body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String cookie(HttpExchange exchange, String name) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String pair : header.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    private static Map<String, String> params(String raw, Charset charset) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], charset), kv.length > 1 ? URLDecoder.decode(kv[1], charset) : "");
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String html) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        send(exchange, status, html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
