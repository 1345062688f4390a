// Stand-in server (stubs/, tests only): the stand-in AI model and media generator.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in server (stubs/): the stand-ins for the AI model and media generation. A reply, its
 * reasoning, the tool it calls and a generated picture are all computed from the prompt, so a
 * test can tell what the server will answer.
 */
final class StubModel {
    // "a op b", alone or ending a question ("Сколько будет 12 * 7?")
    private static final Pattern ARITHMETIC = Pattern.compile("(?s)(?:.*\\s)?(-?\\d{1,9})\\s*([-+*/])\\s*(-?\\d{1,9})\\s*=?\\s*\\??\\s*");

    private StubModel() {
    }

    /** The tool the model calls for this prompt, or null: a word in the prompt picks it. */
    static String toolFor(String prompt, boolean webSearch) {
        String p = prompt.toLowerCase(Locale.ROOT);
        if (webSearch || p.contains("найди") || p.contains("поиск") || p.matches("(?s).*\\bsearch\\b.*")) {
            return "web_search";
        }
        if (p.contains("время") || p.contains("дата") || p.contains("который час") || p.matches("(?s).*\\b(time|date)\\b.*")) {
            return "get_current_datetime";
        }
        if (p.contains("спроси") || p.contains("ask me")) {
            return "ask_question";
        }
        if (p.contains("устройств") || p.matches("(?s).*\\bdevice\\b.*")) {
            // a tool the client must run: the server waits for submitToolResult
            return "get_device_info";
        }
        return null;
    }

    static String reasoning(String prompt) {
        return "Читаю запрос из " + words(prompt) + " сл. и " + prompt.length() + " симв. "
                + "Считаю слова, переворачиваю текст и отвечаю списком.";
    }

    /** The answer for a prompt; toolResult is what the called tool gave back, or null. */
    static String answer(String prompt, int turn, List<String> attachments, String tool, String toolResult) {
        StringBuilder sb = new StringBuilder();
        Matcher m = ARITHMETIC.matcher(prompt);
        if (m.matches()) {
            long a = Long.parseLong(m.group(1));
            long b = Long.parseLong(m.group(3));
            String op = m.group(2);
            String r = op.equals("+") ? String.valueOf(a + b) : op.equals("-") ? String.valueOf(a - b) : op.equals("*") ? String.valueOf(a * b)
                    : b == 0 ? "не определено (деление на ноль)" : a % b == 0 ? String.valueOf(a / b) : String.valueOf((double) a / b);
            sb.append(a).append(' ').append(op).append(' ').append(b).append(" = ").append(r);
        } else {
            sb.append("Вы написали: «").append(prompt.trim()).append("»\n\n")
                    .append("- слов: ").append(words(prompt)).append('\n')
                    .append("- символов: ").append(prompt.length()).append('\n')
                    .append("- наоборот: «").append(new StringBuilder(prompt.trim()).reverse()).append('»');
        }
        if (!attachments.isEmpty()) {
            sb.append("\n\nВложения: ").append(String.join(", ", attachments)).append('.');
        }
        if (tool != null) {
            sb.append("\n\n");
            switch (tool) {
                case "web_search":
                    sb.append("Нашёл 2 источника по запросу [1][2].");
                    break;
                case "get_current_datetime":
                    sb.append("Сейчас ").append(toolResult).append(" (UTC).");
                    break;
                case "ask_question":
                    sb.append("Ваш ответ: ").append(toolResult).append('.');
                    break;
                default:
                    sb.append("Инструмент ").append(tool).append(" ответил: ").append(toolResult);
                    break;
            }
        }
        if (turn > 1) {
            sb.append("\n\nЭто ваше сообщение №").append(turn).append(" в этом чате.");
        }
        return sb.toString();
    }

    /** A thread title from the first words of the prompt. */
    static String title(String prompt) {
        String t = prompt.trim().replaceAll("\\s+", " ");
        String[] w = t.split(" ");
        if (w.length > 6) {
            t = String.join(" ", java.util.Arrays.copyOf(w, 6));
        }
        return t.length() > 48 ? t.substring(0, 48) : t.isEmpty() ? "Новый чат" : t;
    }

    /** Splits text into the pieces a stream sends: about a dozen characters, cut after a space. */
    static List<String> pieces(String text) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            int end = Math.min(text.length(), i + 12);
            int space = text.indexOf(' ', end);
            end = space < 0 || space - i > 24 ? end : space + 1;
            out.add(text.substring(i, end));
            i = end;
        }
        return out;
    }

    static int tokens(String text) {
        // A fixed four characters per token, rounded up, so 10 characters count as 3; a real
        // model's tokenizer counts by its vocabulary instead.
        return (text.length() + 3) / 4;
    }

    static int words(String text) {
        String t = text.trim();
        return t.isEmpty() ? 0 : t.split("\\s+").length;
    }

    /** A PNG picture for a prompt: a diagonal blend of two colours taken from the prompt's hash. */
    static byte[] png(String prompt, int size) {
        try {
            int h = prompt.hashCode();
            int[] c1 = {(h >> 16) & 255, (h >> 8) & 255, h & 255};
            int[] c2 = {255 - c1[1], 255 - c1[2], 255 - c1[0]};
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + size * 3];
                for (int y = 0; y < size; y++) {
                    for (int x = 0; x < size; x++) {
                        int t = (x + y) * 255 / Math.max(1, 2 * size - 2);
                        for (int k = 0; k < 3; k++) {
                            row[1 + x * 3 + k] = (byte) ((c1[k] * (255 - t) + c2[k] * t) / 255);
                        }
                    }
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(size);
            hd.writeInt(size);
            // 8-bit RGB, default compression, filter and no interlace
            hd.write(new byte[]{8, 2, 0, 0, 0});
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
