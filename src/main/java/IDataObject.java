/**
 * Marks a class that maps one database table, such as XXCODE.
 */
public interface IDataObject {
}
