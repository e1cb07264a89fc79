/*
 * Holds the raw number and, at construction, records which Support interfaces the concrete
 * subclass declares. Callers can then list them or test for one without reflection of their own.
 * The set is filled once by the constructor and only read afterwards.
 */
package no.qualaza.commons.util.nin;

import java.util.HashSet;
import java.util.Set;

/**
 * Abstract base implementation of {@link no.qualaza.commons.util.nin.NationalIdentificationNumber}
 */
public abstract class AbstractNin implements NationalIdentificationNumber {

    private String number;

    private Set<Class<? extends NationalIdentificationNumber.Support>> supports = null;


    protected AbstractNin(final String number) {

        this.number = number;
        initSupports();
    }


    @Override
    public String getNumber() {

        return number;
    }


    @Override
    public final synchronized Class<? extends NationalIdentificationNumber.Support>[] supports() {

        // Returns a new array on each call, so callers cannot change the stored set through it.
        return supports.toArray(new Class[supports.size()]);
    }


    /**
     * Stores all the interfaces directly implemented by <b>this</b> class that extends {@link
     * no.qualaza.commons.util.nin.NationalIdentificationNumber.Support}
     */
    private void initSupports() {

        supports = new HashSet<>();

        // getClass() is the runtime subclass, and getInterfaces() lists only that class's own
        // implements clause. For DanishNin that is DateOfBirthSupport, GenderSupport and
        // ForeignerSupport, without NationalIdentificationNumber.
        for (Class c : this.getClass().getInterfaces()) {
            // asSubclass throws ClassCastException for a directly declared interface that does not
            // extend Support, and that aborts construction.
            this.supports.add(c.asSubclass(NationalIdentificationNumber.Support.class));
        }
    }


    @Override
    public boolean isSupported(final Class<? extends NationalIdentificationNumber.Support> type) {

        // Matches the exact Class only, so Support itself or an inherited interface is not found
        // unless declared directly.
        return supports.contains(type);
    }
}
