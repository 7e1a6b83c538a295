/*
 * Stand-in for FuncoesUteis of the maker's Android utility library, which no package registry
 * serves. Only the member that the app calls: a confirmation dialog with "Sim" and "Não".
 */
package futura.android.util.br;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class FuncoesUteis {

    public static void Confirmacao(String titulo, String mensagem, Context context,
                                   DialogInterface.OnClickListener sim, DialogInterface.OnClickListener nao) {
        new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setMessage(mensagem)
                .setPositiveButton("Sim", sim)
                .setNegativeButton("Não", nao)
                .show();
    }
}
