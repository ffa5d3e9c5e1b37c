package unnamed;

/**
 * Base of the classes that keep data in a record store.
 */
public abstract class RecordBase {
}
