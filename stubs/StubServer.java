// Stand-in for the assessment web service, for local runs and tests (JDK only).
// Start from the project root: java stubs/StubServer.java [port] [dataDir]  (defaults 18080, target/stub-data)
// Schedules are read from stubs/schedules/<request id>.xml and the software data from stubs/software.json;
// uploads are kept under dataDir: images/, videos/ and responses/ (the decoded response XML).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StubServer {

    static final Path STUBS = Path.of("stubs");
    static final String API = "/json/asynconeway/";
    static Path data;

    record Part(String name, byte[] body) {}

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        data = Path.of(args.length > 1 ? args[1] : "target/stub-data");
        for (String d : new String[] {"images", "videos", "responses"}) Files.createDirectories(data.resolve(d));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("StubServer listening on http://127.0.0.1:" + port + "/ (data in " + data.toAbsolutePath() + ")");
    }

    static void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getRawPath();
        try {
            if (path.startsWith("/schedule/")) {
                send(x, 200, "application/json", schedule(x, path.substring(10)));
            } else if (path.startsWith("/schedules/") && path.endsWith(".xml")
                    && scheduleFile(path.substring(11, path.length() - 4)) != null) {
                send(x, 200, "text/xml; charset=utf-8", Files.readString(scheduleFile(path.substring(11, path.length() - 4))));
            } else if (path.equals("/upload")) {
                send(x, 200, "text/plain", upload(x));
            } else if (path.equals("/response")) {
                send(x, 200, "application/json", response(x));
            } else if (path.startsWith("/responsedata/")) {
                boolean received = Files.isRegularFile(file("responses", URLDecoder.decode(path.substring(14), StandardCharsets.UTF_8)));
                send(x, 200, "text/plain", received ? "Success" : "Not received");
            } else if (path.equals(API + "GetSoftwareDataRequest")) {
                send(x, 200, "application/json", Files.readString(STUBS.resolve("software.json")));
            } else if (path.equals(API + "GetTabAssessmentBatchStatusDataRequest")) {
                send(x, 200, "application/json", status(param(x, "AssessmentRequestId")));
            } else {
                send(x, 404, "text/plain", "Not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "text/plain", String.valueOf(e));
        }
    }

    // Token: 5 digits + Base64("YOUR_ACCESS_KEY_ID|date|id") + 5 digits, reversed.
    static String schedule(HttpExchange x, String token) {
        String url = "";
        try {
            String t = new StringBuilder(token).reverse().toString();
            String[] f = new String(Base64.getMimeDecoder().decode(t.substring(5, t.length() - 5)), StandardCharsets.UTF_8).split("\\|");
            if (f.length == 3 && f[0].equals("YOUR_ACCESS_KEY_ID") && scheduleFile(f[2]) != null) {
                url = "http://127.0.0.1:" + x.getLocalAddress().getPort() + "/schedules/" + f[2] + ".xml";
            }
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            // not a token: no schedule
        }
        return "{\"GetScheduleData\":" + quote("{\"RequestXMLURL\":" + quote(url) + "}") + "}";
    }

    // Multipart: an image. Raw body with a fileName header: a video.
    static String upload(HttpExchange x) throws IOException {
        String type = x.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Part p = part(x);
            Files.write(file("images", p.name()), p.body());
            return "{\"error\":\"false\"}";
        }
        Files.copy(x.getRequestBody(), file("videos", x.getRequestHeaders().getFirst("fileName")), StandardCopyOption.REPLACE_EXISTING);
        return "UPLOAD DONE\n";
    }

    // The part holds Base64 of the gzipped response XML.
    static String response(HttpExchange x) throws IOException {
        Part p = part(x);
        String name = x.getRequestHeaders().getFirst("fileName");
        byte[] gz = Base64.getMimeDecoder().decode(p.body());
        Files.write(file("responses", name != null ? name : p.name()), new GZIPInputStream(new ByteArrayInputStream(gz)).readAllBytes());
        return "{\"error\":\"false\"}";
    }

    // Candidates of the request's schedule, with states computed from the received responses and media.
    static String status(String requestId) throws Exception {
        List<Element> received = new ArrayList<>();
        try (Stream<Path> files = Files.list(data.resolve("responses"))) {
            for (Path f : (Iterable<Path>) files::iterator) {
                try {
                    NodeList nl = parse(Files.readAllBytes(f)).getElementsByTagName("candidate");
                    for (int i = 0; i < nl.getLength(); i++) received.add((Element) nl.item(i));
                } catch (Exception e) {
                    System.err.println("Skipped " + f + ": " + e);
                }
            }
        }
        List<String> rows = new ArrayList<>();
        Path schedule = scheduleFile(requestId);
        NodeList candidates = schedule == null ? null : parse(Files.readAllBytes(schedule)).getElementsByTagName("candidate");
        for (int i = 0; candidates != null && i < candidates.getLength(); i++) {
            Element c = (Element) candidates.item(i);
            String id = c.getAttribute("candidateid");
            List<Element> theory = new ArrayList<>(), practical = new ArrayList<>();
            for (Element r : received) {
                if (!r.getAttribute("candidateid").equalsIgnoreCase(id)) continue;
                NodeList parts = r.getElementsByTagName("qpapertype");
                for (int j = 0; j < parts.getLength(); j++) {
                    Element q = (Element) parts.item(j);
                    (q.getAttribute("type").equalsIgnoreCase("Theory") ? theory : practical).add(q);
                }
            }
            List<String> videos = new ArrayList<>();
            for (Element q : practical) {
                NodeList v = q.getElementsByTagName("video");
                for (int j = 0; j < v.getLength(); j++) videos.add(((Element) v.item(j)).getAttribute("filename"));
            }
            rows.add("{\"CandidateId\":" + (id.matches("\\d+") ? id : "null")
                    + ",\"CandidateName\":" + quote(c.getAttribute("candidatename"))
                    + ",\"EnrollmentNumber\":" + quote(c.getAttribute("enrollmentnumber"))
                    + ",\"TheoryResponseUploadStatus\":" + (theory.isEmpty() ? 0 : 1)
                    + ",\"PracticalResponseUploadStatus\":" + (practical.isEmpty() ? 0 : 1)
                    + ",\"TheoryImageUploadStatus\":" + allReceived("images", images(theory))
                    + ",\"PracticalImageUploadStatus\":" + allReceived("images", images(practical))
                    + ",\"PracticalVideoUploadPlannedStatus\":" + (c.getAttribute("practicalmode").equalsIgnoreCase("Video") ? 1 : 0)
                    + ",\"PracticalVideoUploadStatus\":" + allReceived("videos", videos) + "}");
        }
        return "{\"TabAssessmentBatchStatusData\":[" + String.join(",", rows) + "]}";
    }

    // Photos a response part names: the identity photo and the start, mid and end images.
    static List<String> images(List<Element> parts) {
        List<String> names = new ArrayList<>();
        for (Element q : parts) {
            names.add(q.getAttribute("identity"));
            for (String tag : new String[] {"startimagefilename", "midimagefilename", "imagefilename"}) {
                NodeList nl = q.getElementsByTagName(tag);
                for (int i = 0; i < nl.getLength(); i++) names.add(nl.item(i).getTextContent().trim());
            }
        }
        return names;
    }

    // 1 when at least one file is named and every named file was received.
    static int allReceived(String dir, List<String> names) {
        names.removeIf(n -> n.isEmpty() || n.equalsIgnoreCase("null"));
        return !names.isEmpty() && names.stream().allMatch(n -> Files.isRegularFile(file(dir, n))) ? 1 : 0;
    }

    static Path scheduleFile(String id) {
        Path p = id == null || !id.matches("[\\w-]+") ? null : STUBS.resolve("schedules").resolve(id + ".xml");
        return p != null && Files.isRegularFile(p) ? p : null;
    }

    // Keeps only the last name element, so a file name cannot leave its folder.
    static Path file(String dir, String name) {
        return data.resolve(dir).resolve(Path.of(name).getFileName().toString());
    }

    // The first part of a multipart body: its file name and content.
    static Part part(HttpExchange x) throws IOException {
        String type = x.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        byte[] body = x.getRequestBody().readAllBytes();
        String s = new String(body, StandardCharsets.ISO_8859_1);
        int head = s.indexOf(boundary) + boundary.length();
        int start = s.indexOf("\r\n\r\n", head) + 4;
        int end = s.indexOf("\r\n" + boundary, start);
        Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(s.substring(head, start));
        return new Part(m.find() ? m.group(1) : "", Arrays.copyOfRange(body, start, end));
    }

    static Document parse(byte[] xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    static String param(HttpExchange x, String key) {
        String q = x.getRequestURI().getRawQuery();
        for (String kv : q == null ? new String[0] : q.split("&")) {
            if (kv.startsWith(key + "=")) return URLDecoder.decode(kv.substring(key.length() + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange x, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
    }
}
