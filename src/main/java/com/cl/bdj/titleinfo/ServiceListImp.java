package com.cl.bdj.titleinfo;

import java.util.Arrays;
import java.util.Comparator;
import java.util.NoSuchElementException;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.Service;
import javax.tv.service.navigation.ServiceFilter;
import javax.tv.service.navigation.ServiceIterator;
import javax.tv.service.navigation.ServiceList;

import org.bluray.net.BDLocator;

/** An immutable list of titles. */
public class ServiceListImp implements ServiceList {

    private final TitleImp[] m_titles;

    public ServiceListImp(TitleImp[] titles) {
        m_titles = titles == null ? new TitleImp[0] : titles.clone();
    }

    private ServiceListImp sorted(Comparator order) {
        TitleImp[] titles = m_titles.clone();
        Arrays.sort(titles, order);
        return new ServiceListImp(titles);
    }

    public ServiceList sortByName() {
        return sorted(new Comparator() {
            public int compare(Object a, Object b) {
                return ((TitleImp) a).getName().compareTo(((TitleImp) b).getName());
            }
        });
    }

    /** By title number. */
    public ServiceList sortByNumber() {
        return sorted(new Comparator() {
            public int compare(Object a, Object b) {
                return ((TitleImp) a).getTitleNumber() - ((TitleImp) b).getTitleNumber();
            }
        });
    }

    /** The title the locator names, or null if it is not in the list. */
    public Service findService(Locator locator) throws InvalidLocatorException {
        if (locator == null) {
            throw new NullPointerException();
        }
        int title;
        try {
            title = new BDLocator(locator.toExternalForm()).getTitleNumber();
        } catch (org.davic.net.InvalidLocatorException e) {
            throw new InvalidLocatorException(locator);
        }
        if (title < 0) {
            throw new InvalidLocatorException(locator, "not a title locator");
        }
        for (int i = 0; i < m_titles.length; i++) {
            if (m_titles[i].getTitleNumber() == title) {
                return m_titles[i];
            }
        }
        return null;
    }

    public ServiceList filterServices(ServiceFilter filter) {
        if (filter == null) {
            return this;
        }
        TitleImp[] kept = new TitleImp[m_titles.length];
        int n = 0;
        for (int i = 0; i < m_titles.length; i++) {
            if (filter.accept(m_titles[i])) {
                kept[n++] = m_titles[i];
            }
        }
        return new ServiceListImp(Arrays.copyOf(kept, n));
    }

    public ServiceIterator createServiceIterator() {
        return new ServiceIterator() {
            private int m_next = 0;

            public void toBeginning() {
                m_next = 0;
            }

            public void toEnd() {
                m_next = m_titles.length;
            }

            public Service nextService() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return m_titles[m_next++];
            }

            public Service previousService() {
                if (!hasPrevious()) {
                    throw new NoSuchElementException();
                }
                return m_titles[--m_next];
            }

            public boolean hasPrevious() {
                return m_next > 0;
            }

            public boolean hasNext() {
                return m_next < m_titles.length;
            }
        };
    }

    public boolean contains(Service service) {
        return indexOf(service) >= 0;
    }

    public int indexOf(Service service) {
        for (int i = 0; i < m_titles.length; i++) {
            if (m_titles[i].equals(service)) {
                return i;
            }
        }
        return -1;
    }

    public int size() {
        return m_titles.length;
    }

    public Service getService(int index) {
        if (index < 0 || index >= m_titles.length) {
            throw new IndexOutOfBoundsException(String.valueOf(index));
        }
        return m_titles[index];
    }

    public boolean equals(Object o) {
        return o instanceof ServiceListImp && Arrays.equals(m_titles, ((ServiceListImp) o).m_titles);
    }

    public int hashCode() {
        return Arrays.hashCode(m_titles);
    }
}
