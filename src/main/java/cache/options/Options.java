package cache.options;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.bumptech.glide.util.CachedHashCodeArrayMap;

import java.security.MessageDigest;

/**
 * Um mapa de opções (Option) para seus valores.
 * O conteúdo do mapa é incluído no digest através de updateDigest.
 */
public final class Options implements KeyDigestable {

    /**
     * Keyed by Option, so two entries with the same key string cannot coexist.
     */
    private final ArrayMap values = new CachedHashCodeArrayMap();

    @SuppressWarnings("unchecked")
    private static void updateEntry(Option key, Object value, MessageDigest messageDigest) {
        key.updateDigest(value, messageDigest);
    }

    /**
     * Atualiza o digest de hash com os valores de todas as opções armazenadas.
     */
    @Override
    public void updateDigest(MessageDigest messageDigest) {
        // Each stored option passes its key bytes and value to its own updater; options built with
        // ofKey or ofKeyValue add nothing.
        for (int i = 0; i < values.size(); i++) {
            updateEntry((Option) values.keyAt(i), values.valueAt(i), messageDigest);
        }
    }

    public Object getValue(
            Option option
    ) {
        // Falls back to the option's default only when the option is absent; a value explicitly
        // set to null is returned as null.
        return values.containsKey(option) ? values.get(option) : option.getValue();
    }

    public void putAll(Options options) {
        // Entries from the other Options overwrite entries here that have the same key.
        values.putAll((SimpleArrayMap) options.values);
    }

    public Options remove(Option option) {
        values.remove(option);
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Options) {
            Options options = (Options) obj;
            // Equality and hashCode cover both keys and values.
            return values.equals(options.values);
        }
        return false;
    }

    /**
     * Define o valor de uma opção específica no conjunto.
     *
     * @param key   Objeto Option a ser configurado.
     * @param value Valor associado à opção (pode ser null).
     * @return Retorna this para permitir chamadas encadeadas (Builder Pattern).
     */
    public Options set(Option key, Object value) {
        values.put(key, value);
        return this;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{values=" + values + "}";
    }
}
