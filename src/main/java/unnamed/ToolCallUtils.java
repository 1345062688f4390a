/*
 * Classifies chat messages stored as JSONObjects and turns tool-call statuses into display labels.
 * A static table maps each known tool name to four labels. getToolStatusText indexes that table
 * after normalizing the status string. isToolOnlyMessage combines isMediaTool and getMessageText
 * to decide whether an assistant message holds only non-media tool calls.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public abstract class ToolCallUtils {
	/**
	 * Each value lists four labels in this order: in progress, done, error, and title. These
	 * positions are the indexes 0 to 3 that getToolStatusText selects.
	 */
	public static final Map toolStatusLabels;

	static {
		GraphQlVariable[] tuples = new GraphQlVariable[7];
		List list = ChatUtilsKt.listOfAll(new String[]{"Ищу информацию в интернете", "Поиск завершён", "Ошибка поиска", "Поиск в интернете"});
		tuples[0] = new GraphQlVariable("web_search", list);
		List list1 = ChatUtilsKt.listOfAll(new String[]{"Уточняем дату и время", "Дата и время получены", "Не удалось получить дату и время", "Дата и время"});
		tuples[1] = new GraphQlVariable("get_current_datetime", list1);
		List list2 = ChatUtilsKt.listOfAll(new String[]{"Проверяем модели", "Модели получены", "Ошибка получения моделей", "Модели генерации"});
		tuples[2] = new GraphQlVariable("get_media_models", list2);
		List list3 = ChatUtilsKt.listOfAll(new String[]{"Рассчитываем стоимость", "Стоимость рассчитана", "Ошибка расчёта", "Расчёт генерации"});
		tuples[3] = new GraphQlVariable("estimate_media_generation", list3);
		List list4 = ChatUtilsKt.listOfAll(new String[]{"Создаём медиа", "Медиа создано", "Ошибка генерации", "Генерация медиа"});
		tuples[4] = new GraphQlVariable("generate_media", list4);
		List list5 = ChatUtilsKt.listOfAll(new String[]{"Уточняем настройки", "Настройки выбраны", "Ошибка выбора настроек", "Настройки генерации"});
		tuples[5] = new GraphQlVariable("ask_media_settings", list5);
		List list6 = ChatUtilsKt.listOfAll(new String[]{"Задаёт вопрос…", "Ответ получен", "Ошибка при получении ответа", "Вопрос"});
		tuples[6] = new GraphQlVariable("ask_question", list6);
		toolStatusLabels = MapUtils.mapOf(tuples);
	}

	/**
	 * Returns true only for an assistant message that has tool calls, none of them a media tool,
	 * and no visible text, reasoning or non-empty part.
	 */
	public static boolean isToolOnlyMessage(JSONObject message) {
		if (!ChatUi.optStringOrDefault(message, "role", "").equals("assistant")) {
			return false;
		}
		if (ChatUi.getObjectList(message, "toolCalls").isEmpty()) {
			return false;
		}
		List toolCalls = ChatUi.getObjectList(message, "toolCalls");
		// A single media tool call is enough to treat the message as more than tool-only.
		if (!toolCalls.isEmpty()) {
			Iterator iterator = toolCalls.iterator();
			while (iterator.hasNext()) {
				if (isMediaTool(ChatUi.optStringOrDefault((JSONObject) iterator.next(), "name", ""))) {
					return false;
				}
			}
		}
		if (!StringUtils.isBlank(getMessageText(message)) || !StringUtils.isBlank(ChatUi.optStringOrDefault(message, "reasoningContent", ""))) {
			return false;
		}
		List parts = ChatUi.getObjectList(message, "parts");
		// A message with no parts, and no text or reasoning, counts as tool-only.
		if (parts.isEmpty()) {
			return true;
		}
		for (Object part : parts) {
			JSONObject object = (JSONObject) part;
			// The type is trimmed and lowercased so that values such as " Text " still match.
			String type = StringUtils.trim(ChatUi.optStringOrDefault(object, "type", "")).toString().toLowerCase(Locale.ROOT);
			type.getClass();
            switch (type) {
				case "text":
				case "code":
					if (!StringUtils.isBlank(ChatUi.optStringOrDefault(object, "text", ""))) {
						return false;
					}
					break;
				case "image":
				case "video":
				case "file":
				case "audio":
					if (!StringUtils.isBlank(ChatUi.optStringOrDefault(object, "url", ""))) {
						return false;
					}
					break;
				// Parts of any other type do not affect the result.
				default:
					break;
			}
		}
		return true;
	}

	/**
	 * Maps the status case-insensitively to a label index: completed, done or success give 1,
	 * failed or error give 2, invoked gives 3, and anything else gives 0. For example, web_search
	 * with status "ERROR" returns the table's third label.
	 */
	public static String getToolStatusText(String toolName, String status) {
		int index = 0;
        int l = switch (status.toLowerCase(Locale.ROOT)) {
            case "completed", "done", "success" -> 1;
            case "failed", "error" -> 2;
            case "invoked" -> 3;
            default -> index;
        };
		String key = StringUtils.trim(toolName).toString();
		List labels = (List) toolStatusLabels.get(key);

		// An unknown tool gets generic labels built from the untrimmed toolName, although the
		// lookup key was trimmed.
		if (labels == null) {
			labels = ChatUtilsKt.listOfAll(new String[]{"Выполняем ".concat(toolName), "Готово", "Ошибка: ".concat(toolName), toolName});
		}
		return (String) labels.get(l);
	}

	/**
	 * Matches the trimmed name against five names only. web_search and get_current_datetime are
	 * not treated as media tools.
	 */
	public static boolean isMediaTool(String name) {
		return ArrayUtils.toSet(new String[]{"get_media_models", "estimate_media_generation", "generate_media", "ask_media_settings", "ask_question"}).contains(StringUtils.trim(name).toString());
	}

	/**
	 * True when messages[index] is an assistant message and no later assistant message comes
	 * before the next user message. For example, [user, assistant(1), tool, assistant, user] at
	 * index 1 collects [tool, assistant] and returns false.
	 */
	public static boolean isFinalAssistantReply(List messages, int index) {
		if (!ChatUi.optStringOrDefault((JSONObject) messages.get(index), "role", "").equals("assistant")) {
			return false;
		}
		Iterable rest = ListUtils.drop(messages, index + 1);
		ArrayList temp = new ArrayList<>();
		for (Object k : rest) {
			if (ChatUi.optStringOrDefault((JSONObject) k, "role", "").equals("user")) {
				break;
			}
			temp.add(k);
		}
		// The end of the list or a user message right after it makes this reply final.
		if (temp.isEmpty()) {
			return true;
		}
		Iterator iterator = temp.iterator();
		while (iterator.hasNext()) {
			if (ChatUi.optStringOrDefault((JSONObject) iterator.next(), "role", "").equals("assistant")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns an empty string when an assistant message's trimmed content equals the tool calls
	 * joined with spaces, so that repeated tool text is not shown as message text.
	 */
	public static String getMessageText(JSONObject message) {
		String content = ChatUi.optStringOrDefault(message, "content", "");
		String toolText = ListUtils.joinToString(ChatUi.getObjectList(message, "toolCalls"), " ", new ToolCallFormatter(11), 30);
		if (ChatUi.optStringOrDefault(message, "role", "").equals("assistant") && !StringUtils.isBlank(toolText) && ChatUtilsKt.areEqual(StringUtils.trim(content).toString(), toolText)) {
			return "";
		}
		return content;
	}
}
