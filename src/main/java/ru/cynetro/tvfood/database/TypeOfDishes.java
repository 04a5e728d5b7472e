/*
 * Chief subclass that adds nothing. Its constructors pass their values straight to Chief's
 * matching constructors.
 */
package ru.cynetro.tvfood.database;

public class TypeOfDishes extends Chief {

    public TypeOfDishes(long id, String name, boolean isSelectedInFiler) {
        super(id, name, isSelectedInFiler);
    }
    public TypeOfDishes(long id, String name, boolean isSelectedInFiler, String photo) {
        super(id, name, isSelectedInFiler, photo);
    }

    public TypeOfDishes() {
    }
}
