/*
 * Moves an element one position up or down in a raw List, and its canMoveUp/canMoveDown checks
 * test the same index conditions as the moves themselves. The main method prints a sample list
 * after a series of moves.
 */
package com.ibm.designer.domino.xsp.utils;

import java.util.ArrayList;
import java.util.List;

public class ListUtil {

    public static void main(String[] args) {
        String one = "one";
        String two = "two";
        String three = "three";
        String four = "four";
        
        List list = new ArrayList();
        list.add(one);
        list.add(two);
        list.add(three);
        list.add(four);
        
        System.out.println(list);
        moveUp(list, one);
        moveDown(list, one);
        System.out.println(list);
        moveDown(list, four);
        moveDown(list, three);
        System.out.println(list);
        moveUp(list, three);
        System.out.println(list);
        moveUp(list, three);
        moveUp(list, three);
        System.out.println(list);
    }
    
    /**
     * Returns false both when the object is absent (index -1) and when it is already first (index
     * 0).
     */
    public static boolean canMoveUp(List list, Object object) {
        if (list.indexOf(object) > 0) {
            return true;
        }
        return false;
    }

    public static boolean canMoveDown(List list, Object object) {
        int i = list.indexOf(object);
        if ((i == -1) || ((i + 1) >= list.size())) {
            return false;
        }
        return true;
    }

    /**
     * indexOf and remove(Object) both act on the first equal element, so with duplicates only the
     * first occurrence moves. Example: in [one, two, three], moving three up gives i=2; the remove
     * leaves [one, two], and adding at 1 gives [one, three, two].
     */
    public static boolean moveUp(List list, Object object) {
        int i = list.indexOf(object);
        if (i > 0) {
            list.remove(object);
            list.add(i - 1, object);
            return true;
        }
        return false;
    }

    /**
     * Removing the object first shifts its successor down, so adding at i+1 places it after that
     * successor. Example: in [one, two, three], moving one down gives i=0; the remove leaves [two,
     * three], and adding at 1 gives [two, one, three].
     */
    public static boolean moveDown(List list, Object object) {
        int i = list.indexOf(object);
        if ((i == -1) || ((i + 1) >= list.size())) {
            return false;
        }
        list.remove(object);
        list.add(i + 1, object);
        return true;
    }

}
