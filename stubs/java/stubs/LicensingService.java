package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * Licensing stand-in for LicencingAPI.asmx (ActivateLicence, CheckLicenceStatus,
 * UpdateDeviceToken): it refuses every call. No licence key exists anywhere.
 */
class LicensingService implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        Stubs.reply(exchange, 200, "<root><response><Code>Refused</Code><Desc>This licence code is not valid</Desc></response></root>");
    }
}
