// Stand-in for the dictionary download server: serves over HTTPS on this machine the dictionary
// list (GET <base>dictlist) and each dictionary as a profile zip (GET <base>dict/<name>), built
// from plain word lists such as Debian's wamerican.
// Run: java DictionaryServer.java <port> <keystore.p12> <password> <name>=<word list> ...
// where name is the dictionary's language code, e.g. en=/usr/share/dict/american-english.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DictionaryServer {

    private static final Map<String, byte[]> dictionaries = new LinkedHashMap<>();
    private static final StringBuilder list = new StringBuilder();

    public static void main(String[] args) throws Exception {
        for (int i = 3; i < args.length; i++) {
            String name = args[i].substring(0, args[i].indexOf('='));
            List<String> words = Files.readAllLines(Paths.get(args[i].substring(name.length() + 1)))
                    .stream().filter(w -> w.matches("\\p{Ll}+")).collect(Collectors.toList());
            String language = new Locale(name).getDisplayLanguage(Locale.ENGLISH);
            dictionaries.put(name, profileZip(name, language, words));
            list.append(list.length() == 0 ? "" : ",").append(String.format(
                    "{\"name\":\"%s\",\"language\":\"%s\",\"ver\":\"1\",\"summary\":\"%d words\"}",
                    name, language, words.size()));
        }

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keys.load(in, args[2].toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, args[2].toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", DictionaryServer::handle);
        server.start();
        System.out.println("DictionaryServer ready on port " + args[0]);
    }

    /** Only the app may ask: requests without its package header are refused. */
    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        int status = 404;
        if (exchange.getRequestHeaders().getFirst("x-requested-with") == null) {
            status = 403;
        } else if (path.equals("/dictlist")) {
            body = ("{\"addon\":[" + list + "]}").getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/dict/")) {
            body = dictionaries.get(path.substring("/dict/".length()));
        }
        if (body != null) {
            status = 200;
        }
        exchange.sendResponseHeaders(status, body != null ? body.length : -1);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /**
     * The profile as the app unpacks it: Profile/Dictionaries/<name>.atd holds the words, one a
     * line (the prediction core's word-list format), with a context and a language file beside it.
     */
    private static byte[] profileZip(String name, String language, List<String> words) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            entry(zip, "Profile/Dictionaries/" + name + ".atd", String.join("\n", words) + "\n");
            entry(zip, "Profile/Context/" + name + ".atc", "# " + language + " context\n");
            entry(zip, "Profile/Lang/" + name + ".atz", language + "\n");
        }
        return bytes.toByteArray();
    }

    private static void entry(ZipOutputStream zip, String path, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(path));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }
}
