package renratec.programagruposami;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import renratec.programagruposami.Utils.DBHelper;

/**
 * Deja GrupoSami en un estado conocido (stubs/datos-muestra.sql) y consulta lo que las pruebas
 * comprueban.
 */
public class BaseDatosPrueba {

    private static Connection conectar() throws Exception {
        return DriverManager.getConnection("jdbc:mysql://" + DBHelper.SERVIDOR + ":3306/GrupoSami?allowMultiQueries=true", "db_user", "CHANGE_ME");
    }

    public static void reiniciar() throws Exception {
        String sql = Files.readString(Path.of("stubs/datos-muestra.sql"));
        try (Connection connection = conectar(); Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }

    /** Primera columna de la primera fila, o null sin filas. */
    public static String valor(String consulta) throws Exception {
        try (Connection connection = conectar(); Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery(consulta)) {
            return resultSet.next() ? resultSet.getString(1) : null;
        }
    }

    /** Conexiones de db_user abiertas ahora en MariaDB. */
    public static int conexiones() throws Exception {
        return Integer.parseInt(valor("SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE USER = 'db_user'"));
    }
}
