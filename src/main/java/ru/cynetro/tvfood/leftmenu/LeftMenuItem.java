/*
 * A plain row holder whose title is fixed at construction and whose selected flag starts false
 * until setSelected marks the current page.
 */
package ru.cynetro.tvfood.leftmenu;

/**
 * A row of the left menu: its title and whether it is the current page.
 */
public class LeftMenuItem {

    private String title;
    private boolean selected;

    public LeftMenuItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
