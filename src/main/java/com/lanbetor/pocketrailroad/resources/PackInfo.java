/*
 * Describes a level pack whose values are set once through the constructor and read through
 * getters. Nothing changes it afterwards except writes into the array that getBoards hands out.
 */
package com.lanbetor.pocketrailroad.resources;

public class PackInfo {
    private String name;
    private String text;
    private int price;
    private String file;
    private String id;

    private boolean bridge;
    private boolean branch;
    private boolean bend;
    private boolean obstacle;
    /**
     * Holds one entry per page, which getBoard looks up by page number.
     */
    private String[] boards;

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public int getPrice() {
        return price;
    }

    public String getFile() {
        return file;
    }

    public boolean isBridge() {
        return bridge;
    }

    public boolean isBranch() {
        return branch;
    }

    public boolean isBend() {
        return bend;
    }

    public boolean isObstacle() {
        return obstacle;
    }

    /**
     * A page outside 0 to length-1 returns "". With three boards, page 3 or -1 returns "" instead
     * of throwing, but a null boards array does throw here.
     */
    public String getBoard(int page) {
        if (page < boards.length && page >= 0) {
            return boards[page];
        } else {
            return "";
        }
    }

    /**
     * Returns the stored array itself, so a caller's writes to it change what getBoard returns.
     */
    public String[] getBoards() {
        return boards;
    }

    public String getId() {
        return id;
    }

    /**
     * id comes first here although it is declared last among the fields. The boards array is kept
     * as passed, not copied.
     */
    public PackInfo(String id, String name, String text, int price, String file, boolean bridge, boolean branch, boolean bend, boolean obstacle, String[] boards) {
        this.id = id;
        this.name = name;
        this.text = text;
        this.price = price;
        this.file = file;

        this.bridge = bridge;
        this.branch = branch;
        this.bend = bend;
        this.obstacle = obstacle;
        this.boards = boards;
    }
}
