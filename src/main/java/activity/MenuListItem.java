package activity;

/**
 * One row of a pick list: an id, the name shown, and up to three more values that the row carries
 * for the screen that picks it.
 */
public class MenuListItem {

    private final int id;
    private final String name;
    private final String showName1;
    private final String showName2;
    private final String showName3;

    public MenuListItem(int id, String name, String showName1, String showName2, String showName3) {
        this.id = id;
        this.name = name;
        this.showName1 = showName1;
        this.showName2 = showName2;
        this.showName3 = showName3;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShowName1() {
        return showName1;
    }

    public String getShowName2() {
        return showName2;
    }

    public String getShowName3() {
        return showName3;
    }
}
