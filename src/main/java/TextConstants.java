/**
 * Shared label tables: sectionLabels is set at declaration, and statusLabels once in the static
 * initializer.
 */
public final class TextConstants {

    public static final String[] sectionLabels = {"Главный", "Поддержка", "Заместитель", "Помощь", "Страна", "Фестиваль", "Опубликовать", "Кольцо"};
    public static final String[] statusLabels;

    static {
        String[] taskTypeLabels = {"Говорить", "Shaguai", "Коллекции", "Отправить Stuff", "Исследуйте", "Ловить", "Уничтожено", "Эскорт"};
        statusLabels = new String[]{"Незавершенное", "Достигать", "已交过", "Неудача", "Оставленные"};
        String[] targetLabels = {"Мастера группы", "Места для NPC"};
    }
}
