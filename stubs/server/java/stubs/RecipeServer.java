/*
 * Runs one shared server per JVM. Once stop clears the instance, the next start creates a new
 * server and reloads the data file. handle merges the query and the form body into one parameter
 * map, where a body value replaces a query value of the same name. It serves uploaded images
 * straight from files and computes every other answer under the instance lock, so votes, tokens
 * and reset never interleave. A missing or non-numeric parameter leads to a 400, and an answer of
 * null leads to a 404.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's recipe server (ApiManager.BASE_URL) and its ad server (Ad.BASE_URL),
 * which can't be had here. One JDK HTTP server on port 80 of the loopback answers both host
 * names, which stubs/hosts maps to this machine. It works from stubs/server/data/recipes.json and
 * the images in stubs/server/data/uploads: lists and searches filter that data, votes change the
 * stored rating, and push tokens are recorded. Unknown paths, ids and bad parameters get the
 * error a server would give (404, 400).
 */
public class RecipeServer {
    private static final Path DATA = Paths.get("stubs", "server", "data");
    private static RecipeServer instance;

    private final Gson gson = new Gson();
    private HttpServer server;
    private JsonObject data;
    private final List<String> tokens = new ArrayList<>();

    /**
     * Starts the server once per JVM, and reloads the data on every call so that each caller
     * begins from the data file.
     */
    public static synchronized RecipeServer start() throws IOException {
        if (instance == null) {
            instance = new RecipeServer();
            instance.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
            instance.server.createContext("/", instance::handle);
            instance.server.setExecutor(Executors.newFixedThreadPool(4));
            instance.server.start();
        }
        instance.reset();
        return instance;
    }

    /**
     * Stops answering until the next start, as an unreachable server would.
     */
    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
            instance = null;
        }
    }

    public synchronized void reset() throws IOException {
        data = gson.fromJson(new String(Files.readAllBytes(DATA.resolve("recipes.json")), StandardCharsets.UTF_8), JsonObject.class);
        tokens.clear();
    }

    /**
     * The push tokens that the app has posted to "subscribe", in order.
     */
    public synchronized List<String> tokens() {
        return new ArrayList<>(tokens);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, List<String>> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (path.startsWith("uploads/")) {
                Path image = DATA.resolve("uploads").resolve(path.substring("uploads/".length()).replace("/", ""));
                if (Files.isRegularFile(image)) {
                    send(exchange, 200, "image/png", Files.readAllBytes(image));
                } else {
                    send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            JsonElement answer;
            synchronized (this) {
                answer = answer(path, params);
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IllegalArgumentException e) {
            send(exchange, 400, "text/plain", ("Bad Request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The JSON answer for a path, or null for one that names nothing.
     */
    private JsonElement answer(String path, Map<String, List<String>> params) {
        switch (path) {
            case "kind/list":
                return items(data.getAsJsonArray("kinds"));
            case "category/list": {
                JsonArray categories = new JsonArray();
                String kind = required(params, "Kind");
                for (JsonElement category : data.getAsJsonArray("categories")) {
                    if (kind.equals(string(category, "Kind"))) {
                        categories.add(category);
                    }
                }
                return items(categories);
            }
            case "recipe/list": {
                String category = first(params, "Category");
                List<JsonObject> recipes = new ArrayList<>();
                for (JsonElement recipe : data.getAsJsonArray("recipes")) {
                    if (category == null || category.equals(string(recipe, "Category"))) {
                        recipes.add(recipe.getAsJsonObject());
                    }
                }
                return summaries(recipes);
            }
            case "recipe/search/Name": {
                String name = required(params, "Name").toLowerCase(Locale.ROOT);
                List<JsonObject> recipes = new ArrayList<>();
                for (JsonElement recipe : data.getAsJsonArray("recipes")) {
                    if (string(recipe, "Name").toLowerCase(Locale.ROOT).contains(name)) {
                        recipes.add(recipe.getAsJsonObject());
                    }
                }
                return summaries(recipes);
            }
            case "recipe/search/Duration": {
                int minutes = number(required(params, "Duration"));
                List<JsonObject> recipes = new ArrayList<>();
                for (JsonElement recipe : data.getAsJsonArray("recipes")) {
                    if (recipe.getAsJsonObject().get("Duration").getAsInt() <= minutes) {
                        recipes.add(recipe.getAsJsonObject());
                    }
                }
                return summaries(recipes);
            }
            case "recipe/search/Ingredients": {
                List<String> wanted = params.get("Ingredients");
                if (wanted == null) {
                    throw new IllegalArgumentException("Ingredients");
                }
                List<JsonObject> recipes = new ArrayList<>();
                for (JsonElement recipe : data.getAsJsonArray("recipes")) {
                    List<String> held = new ArrayList<>();
                    for (JsonElement part : recipe.getAsJsonObject().getAsJsonArray("Ingredients")) {
                        held.add(string(part, "Ingredient"));
                    }
                    if (held.containsAll(wanted)) {
                        recipes.add(recipe.getAsJsonObject());
                    }
                }
                return summaries(recipes);
            }
            case "ingredient/list":
                return items(data.getAsJsonArray("ingredients"));
            case "subscribe":
                tokens.add(required(params, "Token"));
                JsonObject subscribed = new JsonObject();
                subscribed.addProperty("Token", tokens.get(tokens.size() - 1));
                return subscribed;
            case "ad/get/android/3":
                return data.get("ad");
        }
        if (path.startsWith("recipe/get/")) {
            JsonObject recipe = recipe(path.substring("recipe/get/".length()));
            if (recipe == null) {
                return null;
            }
            JsonObject item = summary(recipe);
            JsonArray ingredients = new JsonArray();
            for (JsonElement part : recipe.getAsJsonArray("Ingredients")) {
                JsonObject ingredient = new JsonObject();
                ingredient.add("Ingredient", ingredient(string(part, "Ingredient")));
                JsonObject abbreviation = new JsonObject();
                abbreviation.addProperty("ru-RU", string(part, "Unit"));
                JsonObject quantity = new JsonObject();
                quantity.add("Abbreviation", abbreviation);
                ingredient.add("Quantity", quantity);
                ingredient.addProperty("Value", string(part, "Value"));
                ingredients.add(ingredient);
            }
            item.add("Ingredients", ingredients);
            item.add("Steps", recipe.get("Steps"));
            JsonObject answer = new JsonObject();
            answer.add("Item", item);
            return answer;
        }
        if (path.startsWith("recipe/rate/")) {
            JsonObject recipe = recipe(path.substring("recipe/rate/".length()));
            if (recipe == null) {
                return null;
            }
            int ratio = number(required(params, "ratio"));
            if (ratio < 1 || ratio > 5) {
                throw new IllegalArgumentException("ratio " + ratio);
            }
            recipe.getAsJsonArray("Votes").add(new JsonPrimitive(ratio));
            JsonObject answer = new JsonObject();
            answer.add("Item", summary(recipe));
            return answer;
        }
        return null;
    }

    private JsonObject recipe(String id) {
        for (JsonElement recipe : data.getAsJsonArray("recipes")) {
            if (id.equals(string(recipe, "_id"))) {
                return recipe.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject ingredient(String id) {
        for (JsonElement ingredient : data.getAsJsonArray("ingredients")) {
            if (id.equals(string(ingredient, "_id"))) {
                return ingredient.getAsJsonObject();
            }
        }
        throw new IllegalStateException("recipes.json names an unknown ingredient " + id);
    }

    /**
     * A recipe as lists show it: without ingredients and steps, with the mean of its votes as
     * "Ratio" (0 without votes).
     */
    private JsonObject summary(JsonObject recipe) {
        JsonObject summary = new JsonObject();
        for (String key : new String[]{"_id", "Name", "Image", "Duration", "Paid", "Consumers"}) {
            summary.add(key, recipe.get(key));
        }
        JsonArray votes = recipe.getAsJsonArray("Votes");
        double sum = 0;
        for (JsonElement vote : votes) {
            sum += vote.getAsInt();
        }
        summary.addProperty("Ratio", votes.size() == 0 ? 0 : sum / votes.size());
        return summary;
    }

    private JsonObject summaries(List<JsonObject> recipes) {
        JsonArray items = new JsonArray();
        for (JsonObject recipe : recipes) {
            items.add(summary(recipe));
        }
        return items(items);
    }

    private static JsonObject items(JsonArray array) {
        JsonObject answer = new JsonObject();
        answer.add("Items", array);
        return answer;
    }

    private static String string(JsonElement object, String key) {
        return object.getAsJsonObject().get(key).getAsString();
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(value);
        }
    }

    private static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null ? null : values.get(0);
    }

    private static String required(Map<String, List<String>> params, String name) {
        String value = first(params, name);
        if (value == null) {
            throw new IllegalArgumentException(name);
        }
        return value;
    }

    private static Map<String, List<String>> parse(String form) throws IOException {
        Map<String, List<String>> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
