/*
 * Sorts Option items by their value string, with "@" before every other value, "#" after every
 * other value, and plain string order in between. For example, "@" against "B" gives -1, and "B"
 * against "#" also gives -1.
 */
package com.alsania.view;

import com.alsania.model.Option;

import java.util.Comparator;

public class ContactComparator implements Comparator<Option> {
    public int compareItems(Option contact1, Option contact2) {
        if (contact1.getValue().equals(contact2.getValue()))
            return 0;
        if (contact1.getValue().equals("@") || contact2.getValue().equals("#"))
            return -1;
        if (contact1.getValue().equals("#") || contact2.getValue().equals("@"))
            return 1;

        return contact1.getValue().compareTo(contact2.getValue());
    }

    @Override
    public int compare(Option lhs, Option rhs) {
        return compareItems(lhs, rhs);
    }
}
