/*
 * Stand-in for the ticket server (handler.ashx, PublicRequest) and the ID-card reader's licence
 * server, which can't be had here. The code names their fixed addresses; the JVM's standard proxy
 * setting (http.proxyHost=127.0.0.1, http.proxyPort=the port given here) sends every request to
 * this one server, which answers the absolute request URIs. The tickets sold, and the ID numbers
 * of named tickets, come from stubs/sold-tickets.txt; who entered and who left is kept in memory.
 * The licence server always refuses.
 */
package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer implements Runnable {
    private final ServerSocket serverSocket;
    private final Set<String> sold = new HashSet<>();
    private final Set<String> entered = new HashSet<>();
    private final Set<String> left = new HashSet<>();

    public StandInServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs", "sold-tickets.txt"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#")) {
                sold.add(line.trim());
            }
        }
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread thread = new Thread(this, "stand-in server");
        thread.setDaemon(true);
        thread.start();
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                serve(socket);
            } catch (IOException e) {
                // closed, or a broken connection: go on with the next one
            }
        }
    }

    private void serve(Socket socket) throws IOException {
        socket.setSoTimeout(5000);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        String target = in.readLine().split(" ")[1];
        int length = 0;
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            if (line.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        // the body is read whole, so that closing leaves nothing unread behind
        for (long skipped = 1; length > 0 && skipped > 0; length -= skipped) {
            skipped = in.skip(length);
        }
        int schemeEnd = target.indexOf("://");
        String path = schemeEnd < 0 ? target : target.substring(target.indexOf('/', schemeEnd + 3));
        String answer = answer(path.split("\\?", 2)[0], queryOf(path));
        byte[] bytes = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + (answer == null ? "404 Not Found" : "200 OK")
                + "\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    private static Map<String, String> queryOf(String path) throws IOException {
        Map<String, String> params = new HashMap<>();
        String[] parts = path.split("\\?", 2);
        if (parts.length == 2) {
            for (String pair : parts[1].split("&")) {
                String[] nameValue = pair.split("=", 2);
                params.put(nameValue[0], nameValue.length == 2 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
        }
        return params;
    }

    // RequestData looks like {'TICKET_ID':'T1001','ATTRACTION_NO':'001100','BRAKE_NO':'0'}
    private static String field(String requestData, String name) {
        Matcher matcher = Pattern.compile("'" + name + "':'([^']*)'").matcher(String.valueOf(requestData));
        return matcher.find() ? matcher.group(1) : "";
    }

    protected synchronized String answer(String path, Map<String, String> params) {
        if (path.equals("/device/handler/verify")) {
            return "{\"status\":false,\"msg\":\"设备未授权\"}";
        }
        String requestName = params.get("RequestName");
        if ("CheckTickets".equals(requestName)) {
            String data = params.get("RequestData");
            String ticket = field(data, "TICKET_ID");
            String head = ticket + "," + field(data, "ATTRACTION_NO") + ",";
            if (!sold.contains(ticket)) {
                return "false," + head + "票号不存在";
            }
            if (!entered.add(ticket)) {
                return "false," + head + "该票已检过";
            }
            return "true," + head + "欢迎入园";
        }
        if ("RegistID".equals(requestName)) {
            String number = params.get("sCodeNo");
            if (!entered.contains(number)) {
                return "false,未入场";
            }
            if (!left.add(number)) {
                return "false,已离场";
            }
            return "true,离场登记成功";
        }
        return null;
    }
}
