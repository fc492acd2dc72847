/**
 * Sprite given a name and meta key, loaded when constructed.
 */
final class Level extends Sprite {

    Level(String key, String meta) {
        name = key;
        this.meta = meta;

        load();
    }

}
