/*
 * Empty class: it declares no members and extends only Object.
 */
package ru.cynetro.tvfood.base;

public class ParentActivity {
}
