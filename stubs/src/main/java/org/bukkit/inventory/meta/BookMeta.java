// Stand-in for the Bukkit API (org.bukkit.inventory.meta.BookMeta): a book's title, author and pages.
package org.bukkit.inventory.meta;

public interface BookMeta extends ItemMeta {
    String getTitle();

    boolean setTitle(String title);

    String getAuthor();

    void setAuthor(String author);

    java.util.List<String> getPages();

    void setPages(java.util.List<String> pages);

    BookMeta clone();
}
