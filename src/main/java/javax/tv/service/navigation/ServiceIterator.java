package javax.tv.service.navigation;

import java.util.NoSuchElementException;

import javax.tv.service.Service;

/** Walks a ServiceList both ways. */
public interface ServiceIterator {

    public void toBeginning();

    public void toEnd();

    public Service nextService() throws NoSuchElementException;

    public Service previousService() throws NoSuchElementException;

    public boolean hasPrevious();

    public boolean hasNext();
}
