/*
 * Stand-in for the app's webservice (sign-in and password reset), which can't be reached here.
 * It serves POST /login and POST /resetasenha on 127.0.0.1 from the accounts in stubs/contas.txt.
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class WebserviceStub {

    private final HttpServer server;
    private final List<String[]> contas = new ArrayList<>();

    /** Starts the stand-in on a free port of 127.0.0.1. */
    public WebserviceStub() throws IOException {
        for (String linha : Files.readAllLines(Paths.get("stubs/contas.txt"), StandardCharsets.UTF_8)) {
            if (!linha.startsWith("#"))
                contas.add(linha.split(";"));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/login", exchange -> {
            JSONObject pedido = pedido(exchange);
            for (String[] conta : contas) {
                if (conta[0].equals(pedido.optString("login")) && conta[1].equals(pedido.optString("senha"))) {
                    responde(exchange, 200, "{\"ci\":" + texto(conta[2]) + "}");
                    return;
                }
            }
            responde(exchange, 401, texto("Usuário ou senha inválidos."));
        });
        server.createContext("/resetasenha", exchange -> {
            String cpfCnpj = pedido(exchange).optString("email_or_cnpj");
            for (String[] conta : contas) {
                if (conta[3].equals(cpfCnpj)) {
                    responde(exchange, 200, texto("Enviamos a nova senha para o e-mail " + conta[4] + "."));
                    return;
                }
            }
            responde(exchange, 404, texto("CPF / CNPJ não cadastrado."));
        });
        server.start();
    }

    /** The address to give the app as its webservice setting. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A JSON string literal; the messages hold no quote or backslash to escape. */
    private static String texto(String valor) {
        return "\"" + valor + "\"";
    }

    private static JSONObject pedido(HttpExchange exchange) throws IOException {
        try {
            return new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static void responde(HttpExchange exchange, int status, String corpo) throws IOException {
        byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
