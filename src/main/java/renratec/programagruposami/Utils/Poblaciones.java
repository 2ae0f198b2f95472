/*
 * Holds one shared, fixed list of town names as a string array, read directly through the class
 * without creating an instance; no methods process it here.
 */
package renratec.programagruposami.Utils;

/**
 * Serves only as a container for the static list and has no state of its own beyond that field.
 */
public class Poblaciones {

    /**
     * Each entry is one town name, spelled exactly as written here, with accents, except the
     * unaccented Malaga, so lookups must match these exact strings; the array is public and not
     * final, so all callers share one instance and any change to it is seen everywhere.
     */
    public static String[] Provincias = {"Alameda", "Alcaucín", "Alfarnate", "Alfarnatejo", "Algarobo", "Algatocin", "Alhaurín de la Torre",
            "Alhaurín el Grande", "Almáchar", "Almarge", "Almogía", "Álora", "Alozaina", "Alpandeire",
            "Antequera", "Árchez", "Archidona", "Ardales", "Arenas", "Arriate", "Atajate", "Benadalid",
            "Benahavís", "Benalauría", "Benalmádena", "Benamargosa", "Benamocarra", "Benaoján", "Benarrabá",
            "Campillos", "Cañete la Real", "Canillas de Aceituno", "Canillas de Albaida", "Carratraca",
            "Cartajima", "Cártama", "Casabermeja", "Casarabonela", "Casares", "Coín", "Colmenar",
            "Comares", "Cómpeta", "Cortes de la Frontera", "Cuevas Bajas", "Cuevas de San Marcos",
            "Cuevas del Becerro", "Cútar", "El Borge", "El Burgo", "Estepona", "Faraján", "Frigiliana",
            "Fuengirola", "Fuente de Piedra", "Gaucín", "Genalguacil", "Guaro", "Humilladero", "Igualeja",
            "Istán", "Iznate", "Jimera de Líbar", "Jubrique", "Júzcar", "La Viñuela", "Macharaviaya", "Malaga",
            "Manilva", "Marbella", "Mijas", "Moclinejo", "Mollina", "Monda", "Montecorto", "Montejaque", "Nerja",
            "Ojén", "Parauta", "Periana", "Pizarra", "Pujerra", "Rincón de la Victoria", "Riogordo", "Ronda",
            "Salares", "Sayalonga", "Sedella", "Serrato", "Sierra de Yeguas", "Teba", "Tolox", "Torremolinos",
            "Torrox", "Totalán", "Valle de Abdalajís", "Vélez-Málaga", "Villanueva de Algaidas",
            "Villanueva de la Concepción", "Villanueva de Tapia", "Villanueva del Rosario",
            "Villanueva del Trabuco", "Yunquera"};
}
