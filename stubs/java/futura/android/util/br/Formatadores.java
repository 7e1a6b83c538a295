/*
 * Stand-in for Formatadores of the maker's Android utility library, which no package registry
 * serves. Only the members that the app calls: the CPF / CNPJ mask.
 */
package futura.android.util.br;

public class Formatadores {

    private static final Formatadores instance = new Formatadores();

    public static Formatadores getInstance() {
        return instance;
    }

    /** Masks the digits of a CPF (11) as 000.000.000-00 or of a CNPJ (14) as 00.000.000/0000-00. */
    public String CNPJ_CPFSetMask(String cpfCnpj) {
        String digitos = cpfCnpj.replaceAll("\\D", "");
        if (digitos.length() == 11)
            return digitos.replaceFirst("(\\d{3})(\\d{3})(\\d{3})(\\d{2})", "$1.$2.$3-$4");
        if (digitos.length() == 14)
            return digitos.replaceFirst("(\\d{2})(\\d{3})(\\d{3})(\\d{4})(\\d{2})", "$1.$2.$3/$4-$5");
        throw new IllegalArgumentException("CPF / CNPJ inválido: " + cpfCnpj);
    }
}
