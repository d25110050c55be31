// Stand-in for the Bukkit API (org.bukkit.inventory.meta.BookMeta): a book's title, author and pages.
package org.bukkit.inventory.meta;

public interface BookMeta extends ItemMeta {
    boolean hasTitle();

    String getTitle();

    boolean setTitle(String title);

    boolean hasAuthor();

    String getAuthor();

    void setAuthor(String author);

    BookMeta clone();
}
