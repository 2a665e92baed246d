package bus;

/** Something the app announces through EventCenter. */
public class Event {
}
