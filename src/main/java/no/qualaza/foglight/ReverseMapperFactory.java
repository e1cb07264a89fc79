package no.qualaza.foglight;

/**
 * Creates reverse mapper implementations.
 * 
 */
public final class ReverseMapperFactory {

    private ReverseMapperFactory() {
    }
    
    /**
     * Create ReverseMapper implementation.
     * @param rm resource manager
     * @return ReverseMapper
     */
    public static ReverseMapper create(ResourceManager rm) {
        // Each call builds a new mapper over the given resource manager.
        return new ReverseMapperImpl(rm);
    }
    
}
