package apps.company.callrecorder;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the Google Drive v2 REST server: in memory, on 127.0.0.1. Serves files.list with the
 * q terms the app writes, files.insert (JSON, or a multipart upload with the file's bytes) and files.get.
 */
public class DriveServer {
  private static final JsonFactory JSON = GsonFactory.getDefaultInstance();
  private static final Pattern TERM = Pattern.compile(
          "(mimeType|title)\\s*=\\s*'([^']*)'|trashed\\s*=\\s*(true|false)|'([^']*)'\\s+in\\s+parents");
  public final Map<String, File> files = new LinkedHashMap<>();
  public final Map<String, byte[]> contents = new HashMap<>();
  private final HttpServer http;

  /** Starts on the given port, or on a free one for 0. */
  public DriveServer(int port) throws IOException {
      http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      http.createContext("/", this::handle);
      http.start();
  }

  public String url() {
      return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
  }

  /**
   * Takes every POST as an insert whatever its path, and checks no credentials, unlike Drive.
   */
  private synchronized void handle(HttpExchange exchange) throws IOException {
      String path = exchange.getRequestURI().getPath();
      Object answer = null;
      if (exchange.getRequestMethod().equals("POST")) {
          answer = insert(exchange, path.startsWith("/upload/"));
      } else if (path.equals("/drive/v2/files")) {
          answer = list(exchange.getRequestURI().getQuery());
      } else if (path.startsWith("/drive/v2/files/")) {
          answer = files.get(path.substring("/drive/v2/files/".length()));
      }
      if (answer == null) {
          // Unknown paths and ids get an empty 404, not Drive's JSON error body.
          exchange.sendResponseHeaders(404, -1);
      } else {
          byte[] body = JSON.toByteArray(answer);
          exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
          exchange.sendResponseHeaders(200, body.length);
          exchange.getResponseBody().write(body);
      }
      exchange.close();
  }

  private FileList list(String query) {
      String q = Arrays.stream(String.valueOf(query).split("&")).filter(param -> param.startsWith("q="))
              .map(param -> param.substring(2)).findFirst().orElse("");
      return new FileList().setItems(files.values().stream().filter(file -> matches(file, q)).toList());
  }

  private static boolean matches(File file, String q) {
      Matcher term = TERM.matcher(q);
      // All terms are ANDed, and text the pattern skips, such as or, not and contains, is ignored,
      // unlike Drive's query language.
      while (term.find()) {
          String parent = term.group(4);
          boolean holds;
          if (term.group(1) != null) {
              holds = term.group(2).equals(term.group(1).equals("title") ? file.getTitle() : file.getMimeType());
          } else if (term.group(3) != null) {
              holds = Boolean.parseBoolean(term.group(3))
                      == (file.getLabels() != null && Boolean.TRUE.equals(file.getLabels().getTrashed()));
          } else {
              holds = file.getParents() != null && file.getParents().stream().anyMatch(p -> parent.equals(p.getId()));
          }
          if (!holds) {
              return false;
          }
      }
      return true;
  }

  /** A multipart upload holds the JSON metadata part, then the content part. */
  private File insert(HttpExchange exchange, boolean upload) throws IOException {
      InputStream in = exchange.getRequestBody();
      if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
          in = new GZIPInputStream(in);
      }
      byte[] body = in.readAllBytes();
      byte[] content = null;
      if (upload) {
          String type = exchange.getRequestHeaders().getFirst("Content-Type");
          String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
          String[] parts = new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary));
          body = partBody(parts[1]);
          content = partBody(parts[2]);
      }
      File file = JSON.fromInputStream(new ByteArrayInputStream(body), File.class);
      // Ids run file1, file2 and so on, and a file sent without parents keeps none, whereas Drive
      // gives opaque ids and puts such a file in the root folder.
      String id = "file" + (files.size() + 1);
      file.setId(id);
      if (content != null) {
          contents.put(id, content);
          file.setFileSize((long) content.length);
      }
      files.put(id, file);
      System.out.println("Drive server: created '" + file.getTitle() + "' (" + file.getMimeType() + ") id " + id + " in "
              + (file.getParents() == null ? "root" : file.getParents().stream().map(ParentReference::getId).toList()));
      return file;
  }

  private static byte[] partBody(String part) {
      return part.substring(part.indexOf("\r\n\r\n") + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
  }
}
