package image

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage

/** A category tile's art (a drawable id or an address), cropped to fill its box. */
@Composable
fun ClipArtImage(model: Any?, modifier: Modifier = Modifier) =
    AsyncImage(model = model, contentDescription = null, modifier = modifier, contentScale = ContentScale.Crop)

/** An image at a remote address, cropped to fill its box. */
@Composable
fun RemoteImage(model: Any?, modifier: Modifier = Modifier) =
    AsyncImage(model = model, contentDescription = null, modifier = modifier, contentScale = ContentScale.Crop)

/** A cover given as an address or a drawable id, cropped to fill its box. */
@Composable
fun TsImage(model: Any?, modifier: Modifier = Modifier) =
    AsyncImage(model = model, contentDescription = null, modifier = modifier, contentScale = ContentScale.Crop)
